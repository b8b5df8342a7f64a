/*
 * Settings of an iComet connection: where to connect, its callbacks and its channel allocator.
 */
package quarador.phone.com.bjjt_henan.Utils.icomet;

public class ICometConf {
    public String host;
    public String port;
    public String url;
    public IConnCallback iConnCallback;
    public ICometCallback iCometCallback;
    public ChannelAllocator channelAllocator;
}
