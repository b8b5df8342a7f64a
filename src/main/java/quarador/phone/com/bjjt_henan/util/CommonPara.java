/*
 * Keeps fifteen named string values, including identity, token, password, address and coordinates,
 * in one process-wide instance backed by SPUtils storage. init has to be called with a Context
 * before any accessor, because every getter and setter passes that context to SPUtils. Each setter
 * writes the value to storage first and then to its field. Each getter returns the field and reads
 * storage only when the field is empty, so a saved value survives a restart while later reads come
 * from memory.
 */
package quarador.phone.com.bjjt_henan.util;

import android.content.Context;

import com.quarador.bjjt.util.StringUtils;

public class CommonPara {
    /**
     * Set only by init; until then every accessor hands SPUtils a null context.
     */
    private Context mContext;

    /**
     * Each field caches the stored value under the key of the same name, for example id under
     * "id". Renaming a key stops it reading values that were saved before.
     */
    private String id;
    private String userflag;
    private String usertype;
    private String nationid;
    private String name;
    private String areaid;
    private String mobilephone;
    private String showname;
    private String token;
    private String show;
    private String password;
    private String address;
    private String latitude;
    private String longitude;
    private String area;

    /**
     * Private, so the holder's instance is the only one that exists.
     */
    private CommonPara() {
    }

    /**
     * Returns the instance built when SingletonHolder is first loaded; JVM class initialisation
     * builds it only once, even with concurrent callers.
     */
    public static CommonPara getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * The reference is stored as given and held for as long as this singleton lives.
     */
    public void init(Context mContext) {
        this.mContext = mContext;
    }

    public String getId() {
        // Storage is read only while the cached value is empty. After the first non-empty read, a
        // change made to the stored value elsewhere is not seen here.
        if (StringUtils.isEmpty(id)) {
            id = SPUtils.getSharedStringData(mContext, "id",null);
        }
        return id;
    }

    /**
     * Passing null leaves the field empty, so the next getId goes back to storage for the value.
     */
    public void setId(String id) {
        SPUtils.setSharedStringData(mContext, "id",id);
        this.id = id;
    }

    public String getUserflag() {
        if (StringUtils.isEmpty(userflag)) {
            userflag = SPUtils.getSharedStringData(mContext, "userflag",null);
        }
        return userflag;
    }

    public void setUserflag(String userflag) {
        SPUtils.setSharedStringData(mContext, "userflag",userflag);
        this.userflag = userflag;
    }

    public String getUsertype() {
        if (StringUtils.isEmpty(usertype)) {
            usertype = SPUtils.getSharedStringData(mContext, "usertype",null);
        }
        return usertype;
    }

    public void setUsertype(String usertype) {
        SPUtils.setSharedStringData(mContext, "usertype",usertype);
        this.usertype = usertype;
    }

    public String getNationid() {
        if (StringUtils.isEmpty(nationid)) {
            nationid = SPUtils.getSharedStringData(mContext, "nationid",null);
        }
        return nationid;
    }

    public void setNationid(String nationid) {
        SPUtils.setSharedStringData(mContext, "nationid",nationid);
        this.nationid = nationid;
    }

    public String getName() {
        if (StringUtils.isEmpty(name)) {
            name = SPUtils.getSharedStringData(mContext, "name",null);
        }
        return name;
    }

    public void setName(String name) {
        SPUtils.setSharedStringData(mContext, "name",name);
        this.name = name;
    }

    public String getAreaid() {
        if (StringUtils.isEmpty(areaid)) {
            areaid = SPUtils.getSharedStringData(mContext, "areaid",null);
        }
        return areaid;
    }

    public void setAreaid(String areaid) {
        SPUtils.setSharedStringData(mContext, "areaid",areaid);
        this.areaid = areaid;
    }

    public String getMobilephone() {
        if (StringUtils.isEmpty(mobilephone)) {
            mobilephone = SPUtils.getSharedStringData(mContext, "mobilephone",null);
        }
        return mobilephone;
    }

    public void setMobilephone(String mobilephone) {
        SPUtils.setSharedStringData(mContext, "mobilephone",mobilephone);
        this.mobilephone = mobilephone;
    }

    public String getShowname() {
        if (StringUtils.isEmpty(showname)) {
            showname = SPUtils.getSharedStringData(mContext, "showname",null);
        }
        return showname;
    }

    public void setShowname(String showname) {
        SPUtils.setSharedStringData(mContext, "showname",showname);
        this.showname = showname;
    }

    public String getToken() {
        // Uses the same lazy read as getId, so an empty token is looked up in storage again on
        // every call.
        if (StringUtils.isEmpty(token)) {
            token = SPUtils.getSharedStringData(mContext, "token",null);
        }
        return token;
    }

    public void setToken(String token) {
        SPUtils.setSharedStringData(mContext, "token",token);
        this.token = token;
    }

    public String getShow() {
        if (StringUtils.isEmpty(show)) {
            show = SPUtils.getSharedStringData(mContext, "show",null);
        }
        return show;
    }

    public void setShow(String show) {
        SPUtils.setSharedStringData(mContext, "show",show);
        this.show = show;
    }

    /**
     * Stores the value exactly as passed; whether it is plain or encrypted text depends on the
     * caller.
     */
    public void setPassword(String pd) {
        SPUtils.setSharedStringData(mContext, "password",pd);
        this.password = pd;
    }

    public String getPassword() {
        if (StringUtils.isEmpty(password)) {
            password = SPUtils.getSharedStringData(mContext, "password",null);
        }
        return password;
    }

    public void setAddress(String address) {
        SPUtils.setSharedStringData(mContext, "address",address);
        this.address = address;
    }

    public String getAddress() {
        if (StringUtils.isEmpty(address)) {
            address = SPUtils.getSharedStringData(mContext, "address",null);
        }
        return address;
    }

    public void setLatitude(String latitude) {
        SPUtils.setSharedStringData(mContext, "latitude",latitude);
        this.latitude = latitude;
    }

    /**
     * Coordinates are kept as text, and callers turn them into numbers themselves.
     */
    public String getLatitude() {
        if (StringUtils.isEmpty(latitude)) {
            latitude = SPUtils.getSharedStringData(mContext, "latitude",null);
        }
        return latitude;
    }

    public void setLongitude(String longitude) {
        SPUtils.setSharedStringData(mContext, "longitude",longitude);
        this.longitude = longitude;
    }

    public String getLongitude() {
        if (StringUtils.isEmpty(longitude)) {
            longitude = SPUtils.getSharedStringData(mContext, "longitude",null);
        }
        return longitude;
    }

    public String getArea() {
        if (StringUtils.isEmpty(area)) {
            area = SPUtils.getSharedStringData(mContext, "area",null);
        }
        return area;
    }

    public void setArea(String area) {
        SPUtils.setSharedStringData(mContext, "area",area);
        this.area = area;
    }


    /**
     * The instance is built when getInstance first touches this holder class, not earlier.
     */
    private static class SingletonHolder {
        private static CommonPara instance = new CommonPara();
    }
}
