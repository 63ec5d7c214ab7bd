/*
 * Holds one intro banner's id, image, button label and landing target (a type code plus a value)
 * and lets Android pass it between components as a Parcelable. writeToParcel and readFromParcel
 * use the same field order, and CREATOR rebuilds instances through the Parcel constructor that
 * calls readFromParcel.
 */
package net.tormera.TayoX.item;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 인트로 배너 정보 (Parcelable)
 */
public class ItemIntroBanner implements Parcelable {
	
	/**
	 * 고유ID
	 */
	public String id = "";
	
	/**
	 * 버튼 명
	 */
	public String button_name = "";
	
	/**
	 * 이미지
	 */
	public String image = "";
	
	/**
	 * 이동 할 화면 타입
	 */
	public int landing_type = 0;
	
	/**
	 * 이동 할 화면 타입 별 값
	 */
	public String landing_value = "";
	
	
	public ItemIntroBanner() {
		id = "";
		image = "";
		button_name = "";
		landing_type = 0;
		landing_value = "";
	}
	
	public ItemIntroBanner(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Used when a banner's landing needs no value; landing_value is set to an empty string rather
	 * than null.
	 */
	public ItemIntroBanner(String id, String image, String buttonName, int landingType) {
		init(id, image, buttonName, landingType, "");
	}
	
	public ItemIntroBanner(String id, String image, String buttonName, int landingType, String landingValue) {
		init(id, image, buttonName, landingType, landingValue);
	}

	public void init(String id, 
			String image,
			String buttonName,
			int landingType,
			String landingValue) {
		this.id = id;
		this.image = image;
		this.button_name = buttonName;
		this.landing_type = landingType;
		this.landing_value = landingValue;
	}

	@Override
	public int describeContents() {
		// Returning 0 declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order (id, image, button_name, landing_type, landing_value) must match
		// readFromParcel exactly; changing one without the other shifts values into the wrong
		// fields.
		dest.writeString(id);
		dest.writeString(image);
		dest.writeString(button_name);
		dest.writeInt(landing_type);
		dest.writeString(landing_value);
	}

	public void readFromParcel(Parcel in) {
		// A string written as null is read back as null, replacing the empty-string defaults.
		id = in.readString();
		image = in.readString();
		button_name = in.readString();
		landing_type = in.readInt();
		landing_value = in.readString();
	}

	@SuppressWarnings("rawtypes")
	public static final Creator CREATOR = new Creator() {
		@Override
		public ItemIntroBanner createFromParcel(Parcel in) {
			return new ItemIntroBanner(in);
		}

		@Override
		public ItemIntroBanner[] newArray(int size) {
			return new ItemIntroBanner[size];
		}
	};

	@Override
	public String toString() {
		return "ItemIntroBanner{" +
				"id='" + id + '\'' +
				", image='" + image + '\'' +
				", button_name='" + button_name + '\'' +
				", landing_type=" + landing_type +
				", landing_value='" + landing_value + '\'' +
				'}';
	}
}
