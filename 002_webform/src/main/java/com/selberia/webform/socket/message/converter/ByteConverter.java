package com.selberia.webform.socket.message.converter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Class 명 : ByteConverter.java
 * @설명 : byte 배열 변환 및 사용자 정의 값으로 byte 생성 처리
 */
public class ByteConverter {

    private static final Logger logger = LoggerFactory.getLogger(ByteConverter.class);

    private static final Charset DEFAULT_CHARSET = Charset.forName("UTF-8");
    public static final byte DEFAULT_VALUE = (byte) 0x20;
    public static final byte DEFAULT_NUMBER_VALUE = 0x30;

    /**
     * @메서드명 : toBytes
     * @설명 : 주어진 String(value) 및 글자 수(valueLength) 기반으로 byte 배열 만들고 value 문자열을 byte배열로 변환 변환치 byte배열에 치환 부족한 버퍼는 ' ' (0x20)으로
     *     채움 value가 null이거나 변환치가 valueLength보다 길면 ' ' (0x20)로 채운 valueLength 크기의 byte 배열이 return.
     *
     *     example)
     *
     * <pre>
     *     String value1 = "Monday";
     *     byte helloByes = ByteConverter.toBytes(value1, 10);
     *     ==&gt; Monday                   ' '(0x20)
     *
     *     String value2 = "Tuesday";
     *     byte tuesByes = ByteConverter.toBytes(value2, 6);
     *     ==&gt; "      "
     *
     *     String value3 = null;
     *     byte nullByes = ByteConverter.toBytes(value3, 5);
     *     ==&gt; "     "
     * </pre>
     *
     * @param String value 변환 문자열
     * @param int valueLength 기대 길이
     * @return byte[] 변환된 byte 배열
     */
    public static byte[] toBytes(String value, int valueLength) {
        // Padding counts bytes, not characters. Multi-byte UTF-8 characters use more of
        // valueLength than String.length() suggests.
        byte[] convertedValue = getDefaultValue(valueLength, DEFAULT_VALUE);
        if (value == null || valueLength <= 0) return convertedValue;
        try {
            // byteBuffer 생성
            ByteBuffer buffer = ByteBuffer.allocate(valueLength);
            // 문자열 변환
            byte[] targetBytes = ByteConverter.toBytes(value, DEFAULT_CHARSET.name());

            // 변환치 버퍼에 기록
            buffer.put(targetBytes);

            // value 문자열 길이 부족이 존재한다면 공백 문자값을 주어진 값으로 채움
            if (valueLength > targetBytes.length) {
                buffer.put(getDefaultValue(valueLength - targetBytes.length));
            }

            convertedValue = buffer.array();

        } catch (RuntimeException e) {
            // This is reached through BufferOverflowException when the encoded value is longer
            // than valueLength. In that case the all-space array is returned, as with "Tuesday" at
            // width 6.
            logger.error("[StringToBytesConverter exception]", e);
        }
        return convertedValue;
    }

    public static byte[] toBytes(String value) {
        return toBytes(value, DEFAULT_CHARSET.name());
    }

    public static byte[] toBytes(String value, String charSet) {
        byte[] convertedValue = null;
        try {
            if (value != null) {
                // This returns null for a null value or an unsupported charset name.
                convertedValue = value.getBytes(charSet);
            }
        } catch (UnsupportedEncodingException e) {
            logger.error("[toBytes UnsupportedEncodingException]", e);
        }
        return convertedValue;
    }

    /**
     * @메서드명 : toNumberBytes
     * @설명 : value 값을 UTF-8 인코딩 기반으로 바이트 배열을 생성 변환에서 지정한 valueLength 보다 작으면 "0" 문자로 채움
     *
     *     example)
     *
     * <pre>
     *     long value1 = 10;
     *     byte helloBytes = ByteConverter.toNumberBytes(value1, 6);
     *     ==&gt; "000010"
     * </pre>
     *
     * @param long value 변환 문자열
     * @param int valueLength 기대 길이
     * @return byte[] 변환된 byte 배열
     */
    public static byte[] toNumberBytes(long value, int valueLength) {
        byte[] convertedValue = getDefaultValue(valueLength, DEFAULT_NUMBER_VALUE);
        // A negative value returns valueLength '0' bytes (0x30) instead of a minus sign.
        if (value < 0L || valueLength <= 0) return convertedValue;
        try {

            // The width is a minimum: %0Nd pads with zeros but never truncates. So 1234567 with
            // valueLength 6 returns 7 bytes, and 10 with 6 gives "000010".
            String format = new StringBuilder("%0").append(valueLength).append("d").toString();
            String numberValue = String.format(format, value);
            convertedValue = ByteConverter.toBytes(numberValue);

        } catch (RuntimeException e) {
            logger.error("[StringToBytesConverter exception]", e);
        }

        return convertedValue;
    }

    public static byte[] toNumberBytes(String value, int valueLength) {
        byte[] convertedValue = getDefaultValue(valueLength, DEFAULT_NUMBER_VALUE);
        if (value != null) {
            // parseInt is not caught here. Non-numeric or space-padded input such as " 12" throws
            // NumberFormatException.
            convertedValue = toNumberBytes(Integer.parseInt(value), valueLength);
        }
        return convertedValue;
    }

    /**
     * @메서드명 : toString
     * @설명 : byte 배열을 UTF-8 형식으로 인코딩된 문자열로 변환
     * @param byte[] value 변환할 바이트 배열
     * @return String 변환된 문자열
     */
    public static String toString(byte[] value) {
        return toString(value, DEFAULT_CHARSET.name());
    }

    public static String toString(byte[] value, String charSet) {
        String convertedValue = null;
        if (value != null) {
            try {
                convertedValue = new String(value, charSet);
            } catch (RuntimeException e) {
                logger.error("[toString exception]", e);
            } catch (IOException e) {
                // new String with a charset name throws UnsupportedEncodingException, which is an
                // IOException. In that case null is returned.
                logger.error("[toString exception]", e);
            }
        }
        return convertedValue;
    }

    /**
     * @메서드명 : toTrimString
     * @설명 : byte Array를 trim 한 string 값으로 변환 공백이 많다면 trim()를 통해 붙어있는 공백을 제거 좌우 공백 모두 제거하므로 좌우 공백 제거가 필요할 때만 사용 변환된 문자열이 정수 값일 때 이 메서드를
     *     사용하면 Integer.parseInt(toTrimString(byte value)) 이런 식으로 사용 가능
     *     example)
     *
     * <pre>
     * byte[] byte1 = {' ', ' '};
     * String str1 = toTrimString(byte1);
     *               toTrimString(byte1)를 Integer.parseInt()로 변환시,
     *               NumberFormatException 발생 공백은 숫자가 아님
     *
     * byte[] byte2 = {'1', ' '};
     * String str2 = toTrimString(byte2);    ==&gt; "1"
     *               공백이 trim()되어서 toTrimString(byte2)의 값은 "1"이 됨
     *               이때 Integer.parseInt(toTrimString(byte2))는 1가됨
     *
     * byte[] byte3 = {' ', '1'};
     * String str3 = toTrimString(byte3);    ==&gt; "1"
     *               공백을 모두 제거하므로 Integer.parseInt(toTrimString(byte3))는 1이됨
     *
     * byte[] byte4 = {'1', '0'};
     * String str4 = toTrimString(byte4);
     *               toTrimString(byte4)는 그대로 "10"이 되고 Integer.parseInt(toTrimString(byte4))는 10이됨
     *
     * byte[] byte5 = null;
     * String str5 = toTrimString(byte5);
     *               null값이 들어오므로 toTrimString(byte5)는 null이 됨
     * </pre>
     * @param byte[] target 변환할 바이트배열
     * @return String trim된 문자열, target이 null이면 null
     */

    public static String toTrimString(byte[] target) {
        String result = toString(target);
        if (result != null) {
            result = result.trim();
        }

        return result;
    }

    public static long toLongFromDouble(byte[] target) {
        // -1 is returned for null or unparsable input, so it cannot be told apart from a parsed
        // -1.
        Double convertedValue = -1d;
        if (target != null) {
            try {
                // parseDouble ignores surrounding whitespace. longValue truncates toward zero, so
                // "12.9" gives 12 and "-3.7" gives -3.
                convertedValue = Double.parseDouble(toString(target));
            } catch (NumberFormatException e) {
                logger.error("[toLongFromDouble exception]", e);
            }
        }
        return convertedValue.longValue();
    }

    public static long toLong(byte[] target) {
        // All-space input trims to "" and fails parsing, so it logs an error and returns -1.
        long convertedValue = -1l;
        if (target != null) {
            try {
                convertedValue = Long.parseLong(toTrimString(target));
            } catch (NumberFormatException e) {
                logger.error("[toLong exception]", e);
            }
        }
        return convertedValue;
    }

    public static int toInt(byte[] target) {
        int convertedValue = -1;
        if (target != null) {
            try {
                String stringValue = toString(target);

                // Blank or all-space input returns -1 without logging. toLong logs a
                // NumberFormatException for the same input.
                if (stringValue != null && !"".equalsIgnoreCase(stringValue.trim())) {
                    convertedValue = Integer.parseInt(stringValue.trim());
                }
            } catch (NumberFormatException e) {
                logger.error("[toInt exception]", e);
            }
        }

        return convertedValue;
    }

    /**
     * @메서드명 : setDefaultBytes
     * @설명 : length만큼 ' '(0x20)으로 채워진 바이트 배열을 반환
     * @param int length 리턴받을 byte 배열 사이즈
     * @return byte[] 리턴 처리될 바이트 배열
     */
    public static byte[] setDefaultBytes(int length) {
        return getDefaultValue(length);
    }

    /**
     * @메서드명 : getDefaultValue
     * @설명 : length만큼 ' '(0x20)으로 채워진 새로운 바이트 배열을 생성해서 반환
     * @param int length 리턴받을 byte 배열 사이즈
     * @return byte[] length만큼 ' '(0x20)으로 채워진 새로운 바이트 배열
     */
    private static byte[] getDefaultValue(int length) {
        return getDefaultValue(length, DEFAULT_VALUE);
    }

    private static byte[] getDefaultValue(int length, byte defaultValue) {
        byte[] defaultBytes = new byte[length];
        Arrays.fill(defaultBytes, defaultValue);
        return defaultBytes;
    }
    
    /**
     * 스트림에서 4바이트 big-endian int 값을 읽음
     * @param is
     * @return
     * @throws IOException
     */
    static public int readInt(InputStream is) throws IOException {
        byte[] buf = new byte[4];
        // DataInputStream adds no buffering, so wrapping it on each call consumes exactly 4 bytes.
        // Fewer than 4 remaining throws EOFException.
        new DataInputStream(is).readFully(buf);
        // ByteBuffer.wrap reads big-endian, matching DataOutputStream.writeInt and the default
        // ByteBuffer.putInt.
        return ByteBuffer.wrap(buf).getInt();
    }
}
