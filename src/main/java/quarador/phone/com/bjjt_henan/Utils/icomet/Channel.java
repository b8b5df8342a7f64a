package quarador.phone.com.bjjt_henan.Utils.icomet;

/**
 * A push channel: its name, its token (may be null) and the next sequence number to ask for.
 */
public class Channel {
    public String cname;
    public String token;
    public int seq;
}
