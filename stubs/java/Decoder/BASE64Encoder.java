// Stand-in for Decoder.BASE64Encoder (a copy of sun.misc's, not served): hands on to java.util.Base64,
// with lines of 76 characters as that encoder writes them.
package Decoder;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class BASE64Encoder {
    public String encode(byte[] bytes) {
        return new String(Base64.getMimeEncoder(76, new byte[]{'\n'}).encode(bytes), StandardCharsets.US_ASCII);
    }
}
