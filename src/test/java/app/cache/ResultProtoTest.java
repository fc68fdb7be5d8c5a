/*
 * Encodes a message by hand with CodedOutputStream and checks ResultProto.parseBytes against it. A
 * full message gives the code and info, empty input gives 0 and "", and truncated input throws.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

public class ResultProtoTest {
    @Test
    public void parsesCodeAndInfo() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CodedOutputStream out = CodedOutputStream.newInstance(bytes);
        // Field 1 carries the code and field 2 the info.
        out.writeInt32(1, 404);
        out.writeString(2, "not found");
        out.flush();

        ResultProto result = ResultProto.parseBytes(bytes.toByteArray());
        assertEquals(404, result.getCode());
        assertEquals("not found", result.getInfo());

        // Empty bytes parse to the protobuf defaults and do not throw.
        ResultProto empty = ResultProto.parseBytes(new byte[0]);
        assertEquals(0, empty.getCode());
        assertEquals("", empty.getInfo());
    }

    @Test
    public void badBytesThrow() {
        // 0x08 is the tag of varint field 1 with no value byte after it; 0x12 0x05 declares 5
        // string bytes but only one follows.
        assertThrows(InvalidProtocolBufferException.class, () -> ResultProto.parseBytes(new byte[]{0x08}));
        assertThrows(InvalidProtocolBufferException.class, () -> ResultProto.parseBytes(new byte[]{0x12, 0x05, 'a'}));
    }
}
