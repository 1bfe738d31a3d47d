/*
 * Stand-in for the maker's EFD (form designer package) unpacker com.selberia.eform.efd.EfdParser (separate
 * library), used by LocalFormStorage.upload. The maker's EFD format is not public; here an EFD is the project's
 * own ZIP holding one form PDF (*.pdf) and its meta XML (*.xml). Anything else fails with an IOException.
 */
package com.selberia.eform.efd;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class EfdParser {

	public static void decode(InputStream efd, String pdfOutPath, String xmlOutPath) throws IOException {
		boolean pdf = false, xml = false;
		ZipInputStream zis = new ZipInputStream(efd);
		ZipEntry ze;
		while ((ze = zis.getNextEntry()) != null) {
			String name = ze.getName().toLowerCase();
			if (!ze.isDirectory() && !pdf && name.endsWith(".pdf")) {
				Files.copy(zis, Paths.get(pdfOutPath), StandardCopyOption.REPLACE_EXISTING);
				pdf = true;
			} else if (!ze.isDirectory() && !xml && name.endsWith(".xml")) {
				Files.copy(zis, Paths.get(xmlOutPath), StandardCopyOption.REPLACE_EXISTING);
				xml = true;
			}
		}
		if (!pdf || !xml) {
			throw new IOException("not an EFD: a ZIP of one form PDF and one meta XML is expected");
		}
	}
}
