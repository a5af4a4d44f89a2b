/*
 * Carries three strings that identify a payment caller (package name, signature and key) and moves
 * them across Android Parcel boundaries. A caller fills the fields through the setters; the
 * receiving side rebuilds the object through CREATOR, which calls the Parcel constructor. That
 * constructor must read the strings in the same order that writeToParcel writes them.
 */
package com.brisato.payment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 支付调用来源信息，包括应用包名、应用签名及验证key
 */
public class PaymentClient implements Parcelable {

    /** 客户端包名 **/
    private String packageName;
    /**
     * 客户端调用标识
     */
    private String signature;

    /**
     * SDK 验证码
     */
    private String key;
    
    /**
     * Leaves all three fields null until the setters are called.
     */
    public PaymentClient(){
    	
    }
    
    /**
     * parcelable用
     * @param source
     */
    public PaymentClient(Parcel source){
        // Reads package name, signature and key in exactly the order writeToParcel writes them;
        // reordering either side would silently swap the values.
        packageName = source.readString();
        signature = source.readString();
        key = source.readString();
    }

    /**
     * No file descriptors are written, so the content flags are zero.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    /**
     * @return the key
     */
    public String getKey() {
        return key;
    }

    /**
     * @return the packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the signature
     */
    public String getSignature() {
        return signature;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * @param packageName the packageName to set
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * @param signature the signature to set
     */
    public void setSignature(String signature) {
        this.signature = signature;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the layout that the Parcel constructor reads back.
        dest.writeString(packageName);
        dest.writeString(signature);
        dest.writeString(key);
    }

    /**
     * Parcelable requires this: it rebuilds instances from a Parcel and allocates typed arrays of
     * the requested size.
     */
    public static final Creator<PaymentClient> CREATOR = new Creator<PaymentClient>() {
        public PaymentClient createFromParcel(Parcel source) {
            return new PaymentClient(source);
        }

        public PaymentClient[] newArray(int size) {
            return new PaymentClient[size];
        }
    };
}
