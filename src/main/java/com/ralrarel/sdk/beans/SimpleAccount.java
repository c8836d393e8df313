/*
 * Holds one server account: username, password, address, an optional alias, a connection state and
 * a creation time. Identity is the address alone. equals and hashCode use only the address, so two
 * accounts with different credentials at the same address match in sets and maps. ifEquals also
 * compares the password and username. An account can be copied through clone, the copy
 * constructor, Java serialization or a Parcel, and the Parcel path writes and reads the six fields
 * in one fixed order.
 */
package com.ralrarel.sdk.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class SimpleAccount implements Serializable, Cloneable, Parcelable {

    private static final long serialVersionUID = 5676669710401299767L;

    @Expose
    protected String username;
    @Expose
    protected String password;
    @Expose
    protected String address;
    @Expose
    protected String alias;

    /**
     * Holds one of the State ints; it starts at None and is changed only by subclasses such as
     * InnerAccount.
     */
    @State
    protected int state = State.None;
    protected long createTimeMillis = 0;

    /**
     * Must read fields in exactly the order writeToParcel writes them: username, password,
     * address, alias, state, createTimeMillis.
     */
    protected SimpleAccount(Parcel in) {
        username = in.readString();
        password = in.readString();
        address = in.readString();
        alias = in.readString();
        state = in.readInt();
        createTimeMillis = in.readLong();
    }

    private SimpleAccount(@NonNull String username, String password, @NonNull String address, String alias, @State int state, long createTimeMillis) {
        this.username = username;
        this.password = password;
        this.address = address;
        this.alias = alias;
        this.state = state;
        this.createTimeMillis = createTimeMillis;
    }

    public SimpleAccount(@NonNull String username, String password, @NonNull String address) {
        this(username, password, address, null);
    }

    public SimpleAccount(@NonNull String username, String password, @NonNull String address, String alias) {
        // Each public constructor ends here, so it starts at State.None and records the current
        // time.
        this(username, password, address, alias, State.None, System.currentTimeMillis());
    }

    /**
     * The copy constructor takes only the four strings, so the copy's state resets to None and its
     * creation time becomes now, unlike clone.
     */
    public SimpleAccount(@NonNull SimpleAccount simpleAccount) {
        this(simpleAccount.getUsername(), simpleAccount.getPassword(), simpleAccount.getAddress(), simpleAccount.getAlias(),
                State.None, System.currentTimeMillis());
    }

    public final String getUsername() {
        return username;
    }

    public final String getPassword() {
        return password;
    }

    public final String getAddress() {
        return address;
    }

    public final String getServerAlias() {
        // Falls back to the address when the alias is null or empty; for example, alias "" with
        // address A gives A.
        if (alias == null || alias.length() == 0) {
            return address;
        }
        return alias;
    }

    public final String getAlias() {
        return alias;
    }

    public final SimpleAccount setAlias(String alias) {
        this.alias = alias;
        return this;
    }

    public final boolean isRegistered() {
        return state == State.Registered;
    }

    public final long getCreateTimeMillis() {
        return createTimeMillis;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Uses only the address, to match equals: the result is 31 + address.hashCode(), or 31 for
        // a null address.
        result = prime * result + ((address == null) ? 0 : address.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Because of instanceof, an InnerAccount and a SimpleAccount with the same address are
        // equal.
        if (!(obj instanceof SimpleAccount)) {
            return false;
        }
        SimpleAccount other = (SimpleAccount) obj;
        if (address == null) {
            if (other.address != null) {
                return false;
            }
        } else if (!address.equals(other.address)) {
            return false;
        }
        return true;
    }

    @Override
    public final SimpleAccount clone() {
        // Unlike the copy constructor, this keeps state and createTimeMillis; the fields are
        // immutable strings and primitives, so the copy can share them.
        return new SimpleAccount(username, password, address, alias, state, createTimeMillis);
    }

    /**
     * Stricter than equals: address, password and username must all match, with null matching only
     * null. Alias, state and creation time are ignored.
     */
    public final boolean ifEquals(SimpleAccount simpleAccount) {
        if (this == simpleAccount) {
            return true;
        }
        if (simpleAccount == null) {
            return false;
        }

        if (address == null) {
            if (simpleAccount.address != null) {
                return false;
            }
        } else if (!address.equals(simpleAccount.address)) {
            return false;
        }

        if (password == null) {
            if (simpleAccount.password != null) {
                return false;
            }
        } else if (!password.equals(simpleAccount.password)) {
            return false;
        }

        if (username == null) {
            if (simpleAccount.username != null) {
                return false;
            }
        } else if (!username.equals(simpleAccount.username)) {
            return false;
        }
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(username);
        parcel.writeString(password);
        parcel.writeString(address);
        parcel.writeString(alias);
        // state is written as a plain int, and the Parcel constructor reads it back without
        // checking it against the State constants.
        parcel.writeInt(state);
        parcel.writeLong(createTimeMillis);
    }

    public static final Creator<SimpleAccount> CREATOR = new Creator<SimpleAccount>() {
        @Override
        public SimpleAccount createFromParcel(Parcel in) {
            return new SimpleAccount(in);
        }

        @Override
        public SimpleAccount[] newArray(int size) {
            return new SimpleAccount[size];
        }
    };

    /**
     * The IntDef limits annotated ints to these four values only at lint time; at run time state
     * is an ordinary int.
     */
    @IntDef({State.None, State.Connecting, State.Connected, State.Registered})
    public @interface State {
        int None = 0;
        int Connecting = 1;
        int Connected = 2;
        int Registered = 3;
    }
}
