/*
 * Recreates ItemInfo objects of one fixed class from a Parcel. createFromParcel makes an instance
 * with the no-argument constructor and fills it through readFromParcel, and newArray returns an
 * array typed to that class.
 */
package cn.belrotor.launcher2;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;

class ItemInfoCreator implements Parcelable.Creator {

    Class itemClass;

    public ItemInfoCreator(Class clz) {
        itemClass = clz;
    }

    public ItemInfo createItem(Parcel source) {
        try {
            // Any failure, such as a missing accessible no-argument constructor or an exception
            // inside readFromParcel, becomes a RuntimeException naming the class.
            ItemInfo item = (ItemInfo) itemClass.newInstance();
            item.readFromParcel(source);
            return item;
        } catch (Exception e) {
            throw new RuntimeException("Instance " + itemClass.getSimpleName() + " error!");
        }
    }

    @Override
    public Object createFromParcel(Parcel source) {
        return createItem(source);
    }

    public ItemInfo[] createArray(int size) {
        // Array.newInstance gives an array whose runtime type is itemClass[], so the cast to
        // ItemInfo[] holds for any ItemInfo subclass.
        return (ItemInfo[]) Array.newInstance(itemClass, size);
    }

    @Override
    public Object[] newArray(int size) {
        return createArray(size);
    }
}
