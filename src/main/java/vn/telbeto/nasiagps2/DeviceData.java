/*
 * Holds one vehicle record as 24 immutable string fields and makes it Parcelable, so a whole
 * record can travel inside an Intent or Bundle between Android components. The public constructor
 * fills every field from positional arguments. The Parcel constructor and writeToParcel form a
 * matched pair: writeToParcel writes the fields in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order. No value is parsed here; numbers,
 * flags and timestamps all stay as text until a consumer such as SearchableAdapter2 interprets
 * them.
 */
package vn.telbeto.nasiagps2;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceData implements Parcelable {

    /**
     * Every field is final and set exactly once by one of the two constructors, so an instance
     * never changes after it is built.
     */
    public final String id;
    public final String deviceCode;
    public final String biensoxe;
    public final String dungtichbinh;
    public final String nhietdo;
    public final String dieuhoa;
    public final String khoaxe;
    public final String gpsstatus;
    public final String latitude;
    public final String longitude;
    public final String v_gps;
    public final String bearing;


    public final String tenlaixe;
    public final String giaypheplaixe;
    public final String v_co;
    public final String giatridau;
    public final String thoigianlaixe;
    public final String thoigianlaixelientuc;
    public final String thoigiandung;
    public final String solandung;
    public final String quatocdo;
    public final String kmngay;
    public final String thoigiancapnhat;
    public final String sensordau;

    /**
     * All 24 parameters are Strings taken by position, so passing two arguments in swapped order
     * still compiles and silently stores each value in the other field.
     */
    public DeviceData(String id, String deviceCode, String biensoxe, String dungtichbinh,String nhietdo,
                      String dieuhoa, String khoaxe, String gpsstatus,
                      String latitude, String longitude, String v_gps, String bearing,
                      String tenlaixe, String giaypheplaixe, String v_co, String giatridau, String thoigianlaixe, String thoigianlaixelientuc,
                      String thoigiandung, String solandung, String quatocdo, String kmngay, String thoigiancapnhat, String sensordau){
        this.id = id;
        this.deviceCode = deviceCode;
        this.biensoxe = biensoxe;
        this.dungtichbinh = dungtichbinh;
        this.nhietdo = nhietdo;
        this.dieuhoa = dieuhoa;
        this.khoaxe = khoaxe;
        this.gpsstatus = gpsstatus;
        this.latitude = latitude;
        this.longitude = longitude;
        this.v_gps = v_gps;
        this.bearing = bearing;
        this.tenlaixe = tenlaixe;
        this.giaypheplaixe = giaypheplaixe;
        this.v_co = v_co;
        this.giatridau = giatridau;
        this.thoigianlaixe = thoigianlaixe;
        this.thoigianlaixelientuc = thoigianlaixelientuc;
        this.thoigiandung = thoigiandung;
        this.solandung = solandung;
        this.quatocdo = quatocdo;
        this.kmngay = kmngay;
        this.thoigiancapnhat = thoigiancapnhat;
        this.sensordau = sensordau;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A field added, removed or
     * moved in only one of the two methods shifts every later value into the wrong field, and no
     * error is raised.
     */
    protected DeviceData(Parcel in) {
        id = in.readString();
        deviceCode = in.readString();
        biensoxe = in.readString();
        dungtichbinh = in.readString();
        nhietdo = in.readString();
        dieuhoa = in.readString();
        khoaxe = in.readString();
        gpsstatus = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        v_gps = in.readString();
        bearing = in.readString();

        // Reading continues without a gap after bearing, mirroring the write side, so the blank
        // line has no meaning in the stream.
        tenlaixe = in.readString();
        giaypheplaixe = in.readString();
        v_co = in.readString();
        giatridau = in.readString();
        thoigianlaixe = in.readString();
        thoigianlaixelientuc = in.readString();
        thoigiandung = in.readString();
        solandung = in.readString();
        quatocdo = in.readString();
        kmngay = in.readString();
        thoigiancapnhat = in.readString();
        sensordau = in.readString();
    }

    /**
     * Android finds this field by reflection when it unmarshals a DeviceData, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<DeviceData> CREATOR = new Creator<DeviceData>() {
        @Override
        public DeviceData createFromParcel(Parcel in) {
            return new DeviceData(in);
        }

        @Override
        public DeviceData[] newArray(int size) {
            // Returns an array of the requested length with every slot null; the framework fills
            // it in afterwards.
            return new DeviceData[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors, which holds because only strings are
        // written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.id);
        parcel.writeString(this.deviceCode);
        parcel.writeString(this.biensoxe);
        parcel.writeString(this.dungtichbinh);
        parcel.writeString(this.nhietdo);
        parcel.writeString(this.dieuhoa);
        parcel.writeString(this.khoaxe);
        parcel.writeString(this.gpsstatus);
        parcel.writeString(this.latitude);
        parcel.writeString(this.longitude);
        parcel.writeString(this.v_gps);
        parcel.writeString(this.bearing);

        parcel.writeString(this.tenlaixe);
        parcel.writeString(this.giaypheplaixe);
        parcel.writeString(this.v_co);
        parcel.writeString(this.giatridau);
        parcel.writeString(this.thoigianlaixe);
        parcel.writeString(this.thoigianlaixelientuc);
        parcel.writeString(this.thoigiandung);
        parcel.writeString(this.solandung);
        parcel.writeString(this.quatocdo);
        parcel.writeString(this.kmngay);
        parcel.writeString(this.thoigiancapnhat);
        parcel.writeString(this.sensordau);
    }
}
