-- 양식 DB (profile formdb, WebFormDB + FormMapper): MariaDB. 테스트는 H2 (MODE=MariaDB) 에 같은 파일을 쓴다.
-- 파일 ID(WEB_ID = 웹 컨테이너 .izsv, XML_ID = meta XML, PDF_ID = 원본 PDF) 는 양식 파일 저장소(storage.root) 기준 경로.
CREATE TABLE WF_FORM (
	FORM_ID    VARCHAR(50)  NOT NULL,
	FORM_VSN   INT          NOT NULL,
	FORM_NM    VARCHAR(200) NOT NULL,
	PAGE_COUNT INT          NOT NULL DEFAULT 0,
	WEB_ID     VARCHAR(500) NOT NULL,
	XML_ID     VARCHAR(500) NOT NULL,
	PDF_ID     VARCHAR(500) NOT NULL,
	REG_DT     VARCHAR(14),
	MOD_DT     VARCHAR(14),
	PRIMARY KEY (FORM_ID, FORM_VSN)
);
-- version 0 요청의 mode 별 버전: A 운영(active), T 테스트, D 개발 (EformInfoListRequest)
CREATE TABLE WF_FORM_MODE (
	FORM_ID   VARCHAR(50) NOT NULL,
	FORM_MODE CHAR(1)     NOT NULL CHECK (FORM_MODE IN ('A', 'T', 'D')),
	FORM_VSN  INT         NOT NULL,
	PRIMARY KEY (FORM_ID, FORM_MODE),
	FOREIGN KEY (FORM_ID, FORM_VSN) REFERENCES WF_FORM (FORM_ID, FORM_VSN)
);
