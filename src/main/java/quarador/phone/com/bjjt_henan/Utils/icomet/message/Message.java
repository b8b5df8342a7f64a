package quarador.phone.com.bjjt_henan.Utils.icomet.message;

/**
 * One line of the iComet stream: type "data", "noop", "next_seq" or an error code such as "401".
 */
public class Message {
    public static final String TYPE_DATA = "data";
    public static final String TYPE_NOOP = "noop";
    public static final String TYPE_NEXT_SEQ = "next_seq";

    public String type;
    public String cname;
    public int seq;
    public String content;
}
