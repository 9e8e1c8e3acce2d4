/*
 * Holds one ping result as the list shows it: host, description, unreachable flag, sequence
 * number, ttl and reply time. The parser in MainActivity builds each one and RecyclePingIPAdapter
 * reads it through the getters.
 */
package pingip.robodeveloper.com.pingproject;

public class IPPingObject {
    String iPName;
    String detail;
    /**
     * The only constructor overwrites this default.
     */
    boolean isUnreachable=true;
    String  icmp_seq;
    String  ttl;
    String  time;
    public IPPingObject(String iPName, String detail, boolean isUnreachable, String icmp_seq,String ttl,String time) {
        this.iPName = iPName;
        this.detail = detail;
        this.isUnreachable = isUnreachable;
        this.icmp_seq = icmp_seq;
        this.ttl=ttl;
        this.time=time;
    }

    public String getiPName() {
        return iPName;
    }

    public String getDetail() {
        return detail;
    }

    public boolean isUnreachable() {
        return isUnreachable;
    }

    public String getIcmp_seq() {
        return icmp_seq;
    }

    public String getTtl() {
        return ttl;
    }

    public String getTime() {
        return time;
    }
}
