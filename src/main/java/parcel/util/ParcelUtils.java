/*
 * Converts SafeParcelable objects to and from byte arrays through a pooled Parcel, and carries
 * those bytes in Intent extras, Bundle entries or strings. There are two byte formats:
 * marshallParcelable and fromBytes handle a single object, while marshallList and
 * createListFromBytes handle a counted list written by writeTypedList, and bytes must be read back
 * by the matching side. The deprecated Serializable variants instead store an ArrayList of
 * single-object byte arrays. The list readers return null only when the key or array is missing,
 * so an empty list that was written reads back as an empty list.
 */
package parcel.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.common.util.c_2;
import com.google.android.gms.internal.common.zzah;

import java.util.ArrayList;

import annotations.PublicApi;

@PublicApi
public final class ParcelUtils {
    /**
     * Only static helpers exist here; the private constructor prevents instances.
     */
    private ParcelUtils() {
    }

    /**
     * Rebuilds one object from bytes produced by marshallParcelable, and recycles the parcel even
     * when createFromParcel throws.
     */
    @NonNull
    @PublicApi
    public static <T extends SafeParcelable> T fromBytes(@NonNull byte[] bArr, @NonNull Parcelable.Creator<T> creator) {
        Object obj;
        // Checked before a parcel is taken from the pool, so a null creator fails without leaving
        // a parcel unrecycled.
        Preconditions.checkNotNull(creator);
        Parcel obtain = Parcel.obtain();
        obtain.unmarshall(bArr, 0, bArr.length);
        // unmarshall leaves the read position at the end of the copied data, so it must be reset
        // to 0 before the creator reads.
        obtain.setDataPosition(0);
        try {
            obj = (SafeParcelable) creator.createFromParcel(obtain);
        } finally {
            obtain.recycle();
        }
        return (T) obj;
    }

    /**
     * Returns null when the intent has no byte-array extra under str; otherwise it decodes that
     * extra as a single object through fromBytes.
     */
    @Nullable
    @PublicApi
    public static <T extends SafeParcelable> T fromIntentExtra(@NonNull Intent intent, @NonNull String str, @NonNull Parcelable.Creator<T> creator) {
        byte[] byteArrayExtra = intent.getByteArrayExtra(str);
        if (byteArrayExtra == null) {
            return null;
        }
        return fromBytes(byteArrayExtra, creator);
    }

    /**
     * Turns str into bytes through c_2.b and then reads one object from them; toBase64String
     * applies c_2.e to the output of marshallParcelable.
     */
    @NonNull
    @PublicApi
    public static <T extends SafeParcelable> T fromBase64(@NonNull String str, @NonNull Parcelable.Creator<T> creator) {
        return fromBytes(c_2.b(str), creator);
    }

    /**
     * Reads the ArrayList written by putListInBundleSerializable, where each element must be a
     * byte array holding one object or the cast throws ClassCastException; three stored arrays
     * yield three objects in the same order.
     */
    @Deprecated
    @Nullable
    public static <T extends SafeParcelable> ArrayList<T> fromBundleSerializableList(@NonNull Bundle bundle, @NonNull String str, @NonNull Parcelable.Creator<T> creator) {
        ArrayList arrayList = (ArrayList) bundle.getSerializable(str);
        if (arrayList == null) {
            return null;
        }
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            arrayList2.add(fromBytes((byte[]) arrayList.get(i), creator));
        }
        return arrayList2;
    }

    @Nullable
    @PublicApi
    public static <T extends SafeParcelable> ArrayList<T> fromBundleByteArrayList(@NonNull Bundle bundle, @NonNull String str, @NonNull Parcelable.Creator<T> creator) {
        return createListFromBytes(bundle.getByteArray(str), creator);
    }

    /**
     * Reads the writeTypedList layout produced by marshallList, which is a count followed by each
     * element. Bytes from an empty iterable give an empty list, and a null array gives null.
     */
    @Nullable
    @PublicApi
    public static <T extends SafeParcelable> ArrayList<T> createListFromBytes(@Nullable byte[] bArr, @NonNull Parcelable.Creator<T> creator) {
        if (bArr == null) {
            return null;
        }
        Parcel obtain = Parcel.obtain();
        obtain.unmarshall(bArr, 0, bArr.length);
        obtain.setDataPosition(0);
        try {
            ArrayList<T> arrayList = new ArrayList();
            obtain.readTypedList(arrayList, creator);
            return arrayList;
        } finally {
            obtain.recycle();
        }
    }

    /**
     * Intent counterpart of fromBundleSerializableList; it reads what putListInIntentSerializable
     * stored and applies the same rule that each element is a byte array.
     */
    @Deprecated
    @Nullable
    @PublicApi
    public static <T extends SafeParcelable> ArrayList<T> fromIntentSerializableList(@NonNull Intent intent, @NonNull String str, @NonNull Parcelable.Creator<T> creator) {
        ArrayList arrayList = (ArrayList) intent.getSerializableExtra(str);
        if (arrayList == null) {
            return null;
        }
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        int size = arrayList.size();
        for (int i = 0; i < size; i++) {
            arrayList2.add(fromBytes((byte[]) arrayList.get(i), creator));
        }
        return arrayList2;
    }

    /**
     * Reads the byte array that putListInIntent wrote, through createListFromBytes.
     */
    @Nullable
    @PublicApi
    public static <T extends SafeParcelable> ArrayList<T> fromIntentByteArrayList(@NonNull Intent intent, @NonNull String str, @NonNull Parcelable.Creator<T> creator) {
        return createListFromBytes(intent.getByteArrayExtra(str), creator);
    }

    /**
     * Stores one marshallParcelable byte array per element inside a Serializable ArrayList, the
     * layout that fromBundleSerializableList expects.
     */
    @Deprecated
    public static <T extends SafeParcelable> void putListInBundleSerializable(@NonNull Iterable<T> iterable, @NonNull Bundle bundle, @NonNull String str) {
        ArrayList arrayList = new ArrayList();
        for (SafeParcelable marshallParcelable : iterable) {
            arrayList.add(marshallParcelable(marshallParcelable));
        }
        bundle.putSerializable(str, arrayList);
    }

    /**
     * Stores the whole list as a single marshallList byte array; read it back with
     * fromBundleByteArrayList.
     */
    @PublicApi
    public static <T extends SafeParcelable> void putListInBundle(@NonNull Iterable<T> iterable, @NonNull Bundle bundle, @NonNull String str) {
        bundle.putByteArray(str, marshallList(iterable));
    }

    /**
     * Returns the parcel's bytes after writing the typed list, and recycles the parcel even if
     * writing fails.
     */
    @NonNull
    @PublicApi
    public static <T extends SafeParcelable> byte[] marshallList(@NonNull Iterable<T> iterable) {
        Parcel obtain = Parcel.obtain();
        try {
            // zzah.zzo must yield the List that writeTypedList accepts; writeTypedList then writes
            // the element count followed by each element.
            obtain.writeTypedList(zzah.zzo(iterable));
            return obtain.marshall();
        } finally {
            obtain.recycle();
        }
    }

    /**
     * Intent version of putListInBundleSerializable; the ArrayList goes in as a Serializable extra
     * that fromIntentSerializableList reads back.
     */
    @Deprecated
    @PublicApi
    public static <T extends SafeParcelable> void putListInIntentSerializable(@NonNull Iterable<T> iterable, @NonNull Intent intent, @NonNull String str) {
        ArrayList arrayList = new ArrayList();
        for (SafeParcelable marshallParcelable : iterable) {
            arrayList.add(marshallParcelable(marshallParcelable));
        }
        intent.putExtra(str, arrayList);
    }

    /**
     * Puts the marshallList bytes as a byte-array extra for fromIntentByteArrayList to read.
     */
    @PublicApi
    public static <T extends SafeParcelable> void putListInIntent(@NonNull Iterable<T> iterable, @NonNull Intent intent, @NonNull String str) {
        intent.putExtra(str, marshallList(iterable));
    }

    /**
     * Writes one object with flags 0 and returns the parcel's bytes, the format that fromBytes,
     * fromIntentExtra and the Serializable list readers expect.
     */
    @NonNull
    @PublicApi
    public static <T extends SafeParcelable> byte[] marshallParcelable(@NonNull T t) {
        Parcel obtain = Parcel.obtain();
        t.writeToParcel(obtain, 0);
        byte[] marshall = obtain.marshall();
        obtain.recycle();
        return marshall;
    }

    /**
     * Stores one object's bytes as a byte-array extra under str, which fromIntentExtra reads back.
     */
    @PublicApi
    public static <T extends SafeParcelable> void putParcelableInIntent(@NonNull T t, @NonNull Intent intent, @NonNull String str) {
        intent.putExtra(str, marshallParcelable(t));
    }

    /**
     * Passes the bytes from marshallParcelable through c_2.e and returns the resulting string.
     */
    @NonNull
    @PublicApi
    public static <T extends SafeParcelable> String toBase64String(@NonNull T t) {
        return c_2.e(marshallParcelable(t));
    }
}
