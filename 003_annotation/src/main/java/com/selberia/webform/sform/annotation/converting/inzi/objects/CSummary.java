/*
 * Holds one summary record and converts it to and from a binary stream. Most fields are a short
 * length paired with a byte array; four are bare shorts. read fills the fields in stream order,
 * using LengthBytes for each length-prefixed entry. write emits the same fields in the same order
 * through writeLengthByteArray, so the two methods must change together to keep the layout
 * symmetric. Both return a byte count summed from the length fields rather than from the arrays,
 * so each length must agree with its array.
 */
package com.selberia.webform.sform.annotation.converting.inzi.objects;

import com.selberia.webform.sform.annotation.converting.inzi.common.LengthBytes;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Lengths and arrays are stored independently, and no setter updates its partner, so a caller that
 * replaces a value must also set the matching length. write sends exactly len bytes of the array,
 * so a shorter length truncates the value, and a length longer than the array throws
 * IndexOutOfBoundsException.
 */
public class CSummary {
	/**
	 * Each len field is the count placed ahead of its array and travels as a two-byte big-endian
	 * short, so a single value can carry at most 32767 bytes.
	 */
	private short lenAuthor;
	private byte[] author;
	private short lenKeyword;
	private byte[] keyword;
	private short lenSubj;
	private byte[] subj;
	private short lenCmt;
	private byte[] cmt;
	private short lenTempl;
	private byte[] templ;
	private short lenTitle;
	private byte[] title;
	private short lenAppname;
	private byte[] appname;
	private short lenCreateDate;
	private byte[] createDate;
	private short lenPassword;
	private byte[] password;
	private short lenUpdateDate;
	private byte[] updateDate;
	private short lenColor;
	private byte[] color;
	private short lenFileName;
	private byte[] fileName;
	private short lenFileSize;
	private byte[] fileSize;
	private short lenFileType;
	private byte[] fileType;
	/**
	 * page sits between the fileType and screen entries as a plain two-byte value with no length
	 * prefix or payload.
	 */
	private short page;
	private short lenScreen;
	private byte[] screen;
	/**
	 * The three seq shorts follow the screen entry back to back, each as a bare two-byte value.
	 */
	private short seqCopy;
	private short seqEdit;
	private short seqPrint;
	private short lenTotalPage;
	private byte[] totalPage;
	private short lenSavedBy;
	private byte[] savedBy;
	private short lenRevNum;
	private byte[] revNum;
	private short lenEditTime;
	private byte[] editTime;
	private short lenLastPrint;
	private byte[] lastPrint;
	private short lenStrCreateDate;
	private byte[] strCreateDate;
	private short lenLastSave;
	private byte[] lastSave;
	private short lenNumPages;
	private byte[] numPages;
	private short lenNumWords;
	private byte[] numWords;
	private short lenNumChars;
	private byte[] numChars;
	private short lenSecurity;
	private byte[] security;

	public short getLenAuthor() {
		return lenAuthor;
	}

	public void setLenAuthor(short lenAuthor) {
		this.lenAuthor = lenAuthor;
	}

	/**
	 * Getters return the stored array itself and setters keep the reference passed in, so later
	 * changes a caller makes to that array show up in what write emits.
	 */
	public byte[] getAuthor() {
		return author;
	}

	public void setAuthor(byte[] author) {
		this.author = author;
	}

	public short getLenKeyword() {
		return lenKeyword;
	}

	public void setLenKeyword(short lenKeyword) {
		this.lenKeyword = lenKeyword;
	}

	public byte[] getKeyword() {
		return keyword;
	}

	public void setKeyword(byte[] keyword) {
		this.keyword = keyword;
	}

	public short getLenSubj() {
		return lenSubj;
	}

	public void setLenSubj(short lenSubj) {
		this.lenSubj = lenSubj;
	}

	public byte[] getSubj() {
		return subj;
	}

	public void setSubj(byte[] subj) {
		this.subj = subj;
	}

	public short getLenCmt() {
		return lenCmt;
	}

	public void setLenCmt(short lenCmt) {
		this.lenCmt = lenCmt;
	}

	public byte[] getCmt() {
		return cmt;
	}

	public void setCmt(byte[] cmt) {
		this.cmt = cmt;
	}

	public short getLenTempl() {
		return lenTempl;
	}

	public void setLenTempl(short lenTempl) {
		this.lenTempl = lenTempl;
	}

	public byte[] getTempl() {
		return templ;
	}

	public void setTempl(byte[] templ) {
		this.templ = templ;
	}

	public short getLenTitle() {
		return lenTitle;
	}

	public void setLenTitle(short lenTitle) {
		this.lenTitle = lenTitle;
	}

	public byte[] getTitle() {
		return title;
	}

	public void setTitle(byte[] title) {
		this.title = title;
	}

	public short getLenAppname() {
		return lenAppname;
	}

	public void setLenAppname(short lenAppname) {
		this.lenAppname = lenAppname;
	}

	public byte[] getAppname() {
		return appname;
	}

	public void setAppname(byte[] appname) {
		this.appname = appname;
	}

	public short getLenCreateDate() {
		return lenCreateDate;
	}

	public void setLenCreateDate(short lenCreateDate) {
		this.lenCreateDate = lenCreateDate;
	}

	public byte[] getCreateDate() {
		return createDate;
	}

	public void setCreateDate(byte[] createDate) {
		this.createDate = createDate;
	}

	public short getLenPassword() {
		return lenPassword;
	}

	public void setLenPassword(short lenPassword) {
		this.lenPassword = lenPassword;
	}

	public byte[] getPassword() {
		return password;
	}

	public void setPassword(byte[] password) {
		this.password = password;
	}

	public short getLenUpdateDate() {
		return lenUpdateDate;
	}

	public void setLenUpdateDate(short lenUpdateDate) {
		this.lenUpdateDate = lenUpdateDate;
	}

	public byte[] getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(byte[] updateDate) {
		this.updateDate = updateDate;
	}

	public short getLenColor() {
		return lenColor;
	}

	public void setLenColor(short lenColor) {
		this.lenColor = lenColor;
	}

	public byte[] getColor() {
		return color;
	}

	public void setColor(byte[] color) {
		this.color = color;
	}

	public short getLenFileName() {
		return lenFileName;
	}

	public void setLenFileName(short lenFileName) {
		this.lenFileName = lenFileName;
	}

	public byte[] getFileName() {
		return fileName;
	}

	public void setFileName(byte[] fileName) {
		this.fileName = fileName;
	}

	public short getLenFileSize() {
		return lenFileSize;
	}

	public void setLenFileSize(short lenFileSize) {
		this.lenFileSize = lenFileSize;
	}

	public byte[] getFileSize() {
		return fileSize;
	}

	public void setFileSize(byte[] fileSize) {
		this.fileSize = fileSize;
	}

	public short getLenFileType() {
		return lenFileType;
	}

	public void setLenFileType(short lenFileType) {
		this.lenFileType = lenFileType;
	}

	public byte[] getFileType() {
		return fileType;
	}

	public void setFileType(byte[] fileType) {
		this.fileType = fileType;
	}

	public short getPage() {
		return page;
	}

	public void setPage(short page) {
		this.page = page;
	}

	public short getLenScreen() {
		return lenScreen;
	}

	public void setLenScreen(short lenScreen) {
		this.lenScreen = lenScreen;
	}

	public byte[] getScreen() {
		return screen;
	}

	public void setScreen(byte[] screen) {
		this.screen = screen;
	}

	public short getSeqCopy() {
		return seqCopy;
	}

	public void setSeqCopy(short seqCopy) {
		this.seqCopy = seqCopy;
	}

	public short getSeqEdit() {
		return seqEdit;
	}

	public void setSeqEdit(short seqEdit) {
		this.seqEdit = seqEdit;
	}

	public short getSeqPrint() {
		return seqPrint;
	}

	public void setSeqPrint(short seqPrint) {
		this.seqPrint = seqPrint;
	}

	public short getLenTotalPage() {
		return lenTotalPage;
	}

	public void setLenTotalPage(short lenTotalPage) {
		this.lenTotalPage = lenTotalPage;
	}

	public byte[] getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(byte[] totalPage) {
		this.totalPage = totalPage;
	}

	public short getLenSavedBy() {
		return lenSavedBy;
	}

	public void setLenSavedBy(short lenSavedBy) {
		this.lenSavedBy = lenSavedBy;
	}

	public byte[] getSavedBy() {
		return savedBy;
	}

	public void setSavedBy(byte[] savedBy) {
		this.savedBy = savedBy;
	}

	public short getLenRevNum() {
		return lenRevNum;
	}

	public void setLenRevNum(short lenRevNum) {
		this.lenRevNum = lenRevNum;
	}

	public byte[] getRevNum() {
		return revNum;
	}

	public void setRevNum(byte[] revNum) {
		this.revNum = revNum;
	}

	public short getLenEditTime() {
		return lenEditTime;
	}

	public void setLenEditTime(short lenEditTime) {
		this.lenEditTime = lenEditTime;
	}

	public byte[] getEditTime() {
		return editTime;
	}

	public void setEditTime(byte[] editTime) {
		this.editTime = editTime;
	}

	public short getLenLastPrint() {
		return lenLastPrint;
	}

	public void setLenLastPrint(short lenLastPrint) {
		this.lenLastPrint = lenLastPrint;
	}

	public byte[] getLastPrint() {
		return lastPrint;
	}

	public void setLastPrint(byte[] lastPrint) {
		this.lastPrint = lastPrint;
	}

	public short getLenStrCreateDate() {
		return lenStrCreateDate;
	}

	public void setLenStrCreateDate(short lenStrCreateDate) {
		this.lenStrCreateDate = lenStrCreateDate;
	}

	public byte[] getStrCreateDate() {
		return strCreateDate;
	}

	public void setStrCreateDate(byte[] strCreateDate) {
		this.strCreateDate = strCreateDate;
	}

	public short getLenLastSave() {
		return lenLastSave;
	}

	public void setLenLastSave(short lenLastSave) {
		this.lenLastSave = lenLastSave;
	}

	public byte[] getLastSave() {
		return lastSave;
	}

	public void setLastSave(byte[] lastSave) {
		this.lastSave = lastSave;
	}

	public short getLenNumPages() {
		return lenNumPages;
	}

	public void setLenNumPages(short lenNumPages) {
		this.lenNumPages = lenNumPages;
	}

	public byte[] getNumPages() {
		return numPages;
	}

	public void setNumPages(byte[] numPages) {
		this.numPages = numPages;
	}

	public short getLenNumWords() {
		return lenNumWords;
	}

	public void setLenNumWords(short lenNumWords) {
		this.lenNumWords = lenNumWords;
	}

	public byte[] getNumWords() {
		return numWords;
	}

	public void setNumWords(byte[] numWords) {
		this.numWords = numWords;
	}

	public short getLenNumChars() {
		return lenNumChars;
	}

	public void setLenNumChars(short lenNumChars) {
		this.lenNumChars = lenNumChars;
	}

	public byte[] getNumChars() {
		return numChars;
	}

	public void setNumChars(byte[] numChars) {
		this.numChars = numChars;
	}

	public short getLenSecurity() {
		return lenSecurity;
	}

	public void setLenSecurity(short lenSecurity) {
		this.lenSecurity = lenSecurity;
	}

	public byte[] getSecurity() {
		return security;
	}

	public void setSecurity(byte[] security) {
		this.security = security;
	}

	/**
	 * Reads exactly len bytes into a new array; for a len of zero or less it reads nothing and
	 * returns null, not an empty array. readFully blocks until all len bytes arrive and throws
	 * EOFException if the stream ends first, so a partial array is never returned.
	 */
	public byte[] readBytes(DataInput is, int len) throws IOException {
		byte[] buffer = null;
		if (len > 0) {
			buffer = new byte[len];
			is.readFully(buffer, 0, len);
		}
		return buffer;
	}

	/**
	 * Fills every field from the stream in the fixed layout order and returns a count derived from
	 * the lengths, not measured on the stream: 2 plus the reported length for each prefixed entry
	 * and 2 for each bare short. With all lengths zero the record is 26 prefixes and 4 shorts,
	 * totalling 60; an author of length 3 adds 5. An IOException propagates and leaves the fields
	 * before the failure point already overwritten.
	 */
	public int read(DataInput is) throws IOException {
		int readBytes = 0;
		// The same local is reused for every entry, so each length and array is copied into its
		// field before the next LengthBytes.read call replaces it.
		LengthBytes lenBytes = LengthBytes.read(is);
		this.lenAuthor = lenBytes.getLength();
		this.author = lenBytes.getBytes();
		// lenAuthor widens to int in the sum; the int total cannot overflow, since 26 entries of
		// at most 2 + 32767 plus 8 bytes of shorts comes to 852002.
		readBytes += (2 + lenAuthor);
		lenBytes = LengthBytes.read(is);
		this.lenKeyword = lenBytes.getLength();
		this.keyword = lenBytes.getBytes();
		readBytes += (2 + lenKeyword);
		lenBytes = LengthBytes.read(is);
		this.lenSubj = lenBytes.getLength();
		this.subj = lenBytes.getBytes();
		readBytes += (2 + lenSubj);
		lenBytes = LengthBytes.read(is);
		this.lenCmt = lenBytes.getLength();
		this.cmt = lenBytes.getBytes();
		readBytes += (2 + lenCmt);
		lenBytes = LengthBytes.read(is);
		this.lenTempl = lenBytes.getLength();
		this.templ = lenBytes.getBytes();
		readBytes += (2 + lenTempl);
		lenBytes = LengthBytes.read(is);
		this.lenTitle = lenBytes.getLength();
		this.title = lenBytes.getBytes();
		readBytes += (2 + lenTitle);
		lenBytes = LengthBytes.read(is);
		this.lenAppname = lenBytes.getLength();
		this.appname = lenBytes.getBytes();
		readBytes += (2 + lenAppname);
		lenBytes = LengthBytes.read(is);
		this.lenCreateDate = lenBytes.getLength();
		this.createDate = lenBytes.getBytes();
		readBytes += (2 + lenCreateDate);
		lenBytes = LengthBytes.read(is);
		this.lenPassword = lenBytes.getLength();
		this.password = lenBytes.getBytes();
		readBytes += (2 + lenPassword);
		lenBytes = LengthBytes.read(is);
		this.lenUpdateDate = lenBytes.getLength();
		this.updateDate = lenBytes.getBytes();
		readBytes += (2 + lenUpdateDate);
		lenBytes = LengthBytes.read(is);
		this.lenColor = lenBytes.getLength();
		this.color = lenBytes.getBytes();
		readBytes += (2 + lenColor);
		lenBytes = LengthBytes.read(is);
		this.lenFileName = lenBytes.getLength();
		this.fileName = lenBytes.getBytes();
		readBytes += (2 + lenFileName);
		lenBytes = LengthBytes.read(is);
		this.lenFileSize = lenBytes.getLength();
		this.fileSize = lenBytes.getBytes();
		readBytes += (2 + lenFileSize);
		lenBytes = LengthBytes.read(is);
		this.lenFileType = lenBytes.getLength();
		this.fileType = lenBytes.getBytes();
		readBytes += (2 + lenFileType);

		// The first bare short in the layout: no LengthBytes call, two bytes read big-endian per
		// DataInput, so it adds a flat 2.
		page = is.readShort();
		readBytes += 2;
		
		lenBytes = LengthBytes.read(is);
		this.lenScreen = lenBytes.getLength();
		this.screen = lenBytes.getBytes();
		readBytes += (2 + lenScreen);
		
		// seqCopy, seqEdit and seqPrint must be read in this order to match write, each adding 2
		// to the count.
		this.seqCopy = is.readShort();
		readBytes += 2;
		this.seqEdit = is.readShort();
		readBytes += 2;
		this.seqPrint = is.readShort();
		readBytes += 2;
		// The remaining eleven entries are all length-prefixed, ending with security as the last
		// field of the record.
		lenBytes = LengthBytes.read(is);
		this.lenTotalPage = lenBytes.getLength();
		this.totalPage = lenBytes.getBytes();
		readBytes += (2 + lenTotalPage);
		lenBytes = LengthBytes.read(is);
		this.lenSavedBy = lenBytes.getLength();
		this.savedBy = lenBytes.getBytes();
		readBytes += (2 + lenSavedBy);
		lenBytes = LengthBytes.read(is);
		this.lenRevNum = lenBytes.getLength();
		this.revNum = lenBytes.getBytes();
		readBytes += (2 + lenRevNum);
		lenBytes = LengthBytes.read(is);
		this.lenEditTime = lenBytes.getLength();
		this.editTime = lenBytes.getBytes();
		readBytes += (2 + lenEditTime);
		lenBytes = LengthBytes.read(is);
		this.lenLastPrint = lenBytes.getLength();
		this.lastPrint = lenBytes.getBytes();
		readBytes += (2 + lenLastPrint);
		lenBytes = LengthBytes.read(is);
		this.lenStrCreateDate = lenBytes.getLength();
		this.strCreateDate = lenBytes.getBytes();
		readBytes += (2 + lenStrCreateDate);
		lenBytes = LengthBytes.read(is);
		this.lenLastSave = lenBytes.getLength();
		this.lastSave = lenBytes.getBytes();
		readBytes += (2 + lenLastSave);
		lenBytes = LengthBytes.read(is);
		this.lenNumPages = lenBytes.getLength();
		this.numPages = lenBytes.getBytes();
		readBytes += (2 + lenNumPages);
		lenBytes = LengthBytes.read(is);
		this.lenNumWords = lenBytes.getLength();
		this.numWords = lenBytes.getBytes();
		readBytes += (2 + lenNumWords);
		lenBytes = LengthBytes.read(is);
		this.lenNumChars = lenBytes.getLength();
		this.numChars = lenBytes.getBytes();
		readBytes += (2 + lenNumChars);
		lenBytes = LengthBytes.read(is);
		this.lenSecurity = lenBytes.getLength();
		this.security = lenBytes.getBytes();
		readBytes += (2 + lenSecurity);
		// The total tells a caller how far this record extends; for the all-empty case it is 60.
		return readBytes;
	}

	/**
	 * Writes len as a big-endian two-byte prefix, then the first len bytes of value, and returns 2
	 * + len. For len 0 only the prefix goes out and the result is 2; with len 4 and a five-byte
	 * array, four payload bytes are written and the result is 6.
	 */
	public int writeLengthByteArray(short len, byte[] value, DataOutput os) throws IOException {
		os.writeShort(len);
		// Payload is skipped when len is zero or less or value is null; otherwise value must hold
		// at least len bytes, or DataOutput.write throws IndexOutOfBoundsException.
		if (len > 0 && value != null)
			os.write(value, 0, len);
		return (2 + len);
	}

	/**
	 * Emits the fields in exactly the order read consumes them and sums the same 2 + len and 2
	 * terms, so a record filled by read and written back unchanged returns the same count read
	 * returned.
	 */
	public int write(DataOutput os) throws IOException {
		int writedBytes = 0;
		writedBytes += writeLengthByteArray(lenAuthor, author, os);
		writedBytes += writeLengthByteArray(lenKeyword, keyword, os);
		writedBytes += writeLengthByteArray(lenSubj, subj, os);
		writedBytes += writeLengthByteArray(lenCmt, cmt, os);
		writedBytes += writeLengthByteArray(lenTempl, templ, os);
		writedBytes += writeLengthByteArray(lenTitle, title, os);
		writedBytes += writeLengthByteArray(lenAppname, appname, os);
		writedBytes += writeLengthByteArray(lenCreateDate, createDate, os);
		writedBytes += writeLengthByteArray(lenPassword, password, os);
		writedBytes += writeLengthByteArray(lenUpdateDate, updateDate, os);
		writedBytes += writeLengthByteArray(lenColor, color, os);
		writedBytes += writeLengthByteArray(lenFileName, fileName, os);
		writedBytes += writeLengthByteArray(lenFileSize, fileSize, os);
		writedBytes += writeLengthByteArray(lenFileType, fileType, os);
		
		// page goes out between fileType and screen with no prefix, mirroring read.
		os.writeShort(page);
		writedBytes += 2;
		
		writedBytes += writeLengthByteArray(lenScreen, screen, os);
		
		// The three seq values are written as bare shorts in the order read expects them.
		os.writeShort(seqCopy);
		writedBytes += 2;
		os.writeShort(seqEdit);
		writedBytes += 2;
		os.writeShort(seqPrint);
		writedBytes += 2;
		
		writedBytes += writeLengthByteArray(lenTotalPage, totalPage, os);
		writedBytes += writeLengthByteArray(lenSavedBy, savedBy, os);
		writedBytes += writeLengthByteArray(lenRevNum, revNum, os);
		writedBytes += writeLengthByteArray(lenEditTime, editTime, os);
		writedBytes += writeLengthByteArray(lenLastPrint, lastPrint, os);
		writedBytes += writeLengthByteArray(lenStrCreateDate, strCreateDate, os);
		writedBytes += writeLengthByteArray(lenLastSave, lastSave, os);
		writedBytes += writeLengthByteArray(lenNumPages, numPages, os);
		writedBytes += writeLengthByteArray(lenNumWords, numWords, os);
		writedBytes += writeLengthByteArray(lenNumChars, numChars, os);
		writedBytes += writeLengthByteArray(lenSecurity, security, os);
		return writedBytes;
	}
}
