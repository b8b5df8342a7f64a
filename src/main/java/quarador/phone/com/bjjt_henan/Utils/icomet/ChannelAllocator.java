/*
 * Supplies the Channel a client subscribes to; ICometClient.prepare calls allocate once.
 */
package quarador.phone.com.bjjt_henan.Utils.icomet;

public interface ChannelAllocator {
    Channel allocate();
}
