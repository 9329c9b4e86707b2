/*
 * Holds a user's profile as decoded by Gson, declaring defaults for isVip, activated and
 * newNotice, and carries it across Android components as a Parcelable. writeToParcel and
 * CREATOR.createFromParcel share one fixed field order. Booleans travel as the ints 1 or 0, and
 * the nullable vipInfo is preceded by a presence flag.
 */
package com.torverex.book.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class UserBean(
    val id:Long,  //  用户ID
    val username:String, // 用户名
    var mobile:String?, // 手机号
    val avatar:String, // 头像
    val province:String?, // 省
    @SerializedName("create_time")
    val createTime:String, // 创建时间
    val nickname:String, // 昵称
    val status:String, // 状态
    @SerializedName("bind_wechat")
    val isBindWechat:Boolean, // 是否绑定微信
    val city:String?,
    @SerializedName("vip_info")
    val vipInfo:VipInfo?,
    @SerializedName("is_vip")
    val isVip: Boolean = false,
    val activated:Int = 1,
    @SerializedName("new_notice")
    val newNotice:Boolean  = false  // 是否有新的通知
):Parcelable{

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserBean> =
            object : Parcelable.Creator<UserBean> {
                override fun createFromParcel(source: Parcel): UserBean {
                    val id = source.readLong()
                    // !! throws NullPointerException if a non-null field was written as null.
                    val username = source.readString()!!
                    // mobile, province and city are nullable, so they are read without !!;
                    // writeString accepts null for them.
                    val mobile = source.readString()
                    val avatar = source.readString()!!
                    val province = source.readString()
                    val createTime = source.readString()!!
                    val nickname = source.readString() !!
                    val status = source.readString()!!
                    // Any nonzero int reads as true, which matches the 1 or 0 that writeToParcel
                    // writes.
                    val isBindWechat = source.readInt() != 0
                    val city = source.readString()
                    // A flag of 0 means vipInfo was null when written. Otherwise VipInfo's own
                    // CREATOR reads the nested fields, which must be exactly what
                    // vipInfo.writeToParcel wrote.
                    val vipInfo = if (source.readInt() == 0){
                        null
                    }else{
                        VipInfo.CREATOR.createFromParcel(source)
                    }
                    val isVip = source.readInt() != 0
                    val activated = source.readInt()
                    val newNotice = source.readInt() != 0
                    // The positional arguments follow the constructor order, which is also the
                    // parcel order.
                    return UserBean(id,username,mobile,avatar,province,createTime,nickname,
                        status,isBindWechat,city,vipInfo,isVip,activated,newNotice)
                }

                override fun newArray(size: Int): Array<UserBean?> {
                    return arrayOfNulls(size)
                }
            }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeLong(id)
            writeString(username)
            writeString(mobile)
            writeString(avatar)
            writeString(province)
            writeString(createTime)
            writeString(nickname)
            writeString(status)
            writeInt(if (isBindWechat) {
                1
            } else{
                0
            })
            writeString(city)
            // The 0 or 1 written first tells the reader whether nested VipInfo fields follow. For
            // example, a null vipInfo writes only the single int 0.
            if (vipInfo == null){
                writeInt(0)
            }else{
                writeInt(1)
                vipInfo.writeToParcel(this,flags)
            }
            writeInt(if (isVip) 1 else 0)
            writeInt(activated)
            writeInt(if (newNotice) 1 else 0)
        }
    }
}
