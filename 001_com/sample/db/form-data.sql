-- 표본: 양식 sample 의 두 버전 (같은 표본 파일), 운영(A) 은 2, 테스트(T) 는 1
INSERT INTO WF_FORM (FORM_ID, FORM_VSN, FORM_NM, PAGE_COUNT, WEB_ID, XML_ID, PDF_ID, REG_DT, MOD_DT) VALUES
	('sample', 1, '전자서식 샘플 신청서 v1', 2, 'form/sample/sample.izsv', 'form/sample/sample.xml', 'form/sample/sample.pdf', '20261201000000', '20261201000000'),
	('sample', 2, '전자서식 샘플 신청서 v2', 2, 'form/sample/sample.izsv', 'form/sample/sample.xml', 'form/sample/sample.pdf', '20261211000000', '20261211000000');
INSERT INTO WF_FORM_MODE (FORM_ID, FORM_MODE, FORM_VSN) VALUES ('sample', 'A', 2), ('sample', 'T', 1);
