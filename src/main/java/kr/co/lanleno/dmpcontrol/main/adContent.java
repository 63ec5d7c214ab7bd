package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * An ad's landing content: its values by name (url; logUrl2, urlWF, url3G and url4G for a video;
 * iconBanner, iconUrl, iconBegin and iconDpTime for the icon shown during it).
 */
public class adContent implements Parcelable {

	/**
	 * The icon banner of a video landing: shown from begin seconds (counted from the end when
	 * negative) for dpTime seconds while canAction holds.
	 */
	public static class Icon {
		public int begin;
		public int dpTime;
		public boolean canAction;
		public String banner;
		public String url;
	}

	private final HashMap<String, String> values = new HashMap<String, String>();
	private Icon icon = null;

	public String get(String key) {
		return values.get(key);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	/**
	 * The same Icon on every call, so canAction keeps its state; null without an icon banner.
	 */
	public Icon getIcon() {
		if (icon == null && get("iconBanner") != null) {
			icon = new Icon();
			icon.banner = get("iconBanner");
			icon.url = get("iconUrl");
			icon.begin = toInt(get("iconBegin"));
			icon.dpTime = toInt(get("iconDpTime"));
		}
		return icon;
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(values.size());
		for (String key : values.keySet()) {
			dest.writeString(key);
			dest.writeString(values.get(key));
		}
	}

	public static final Creator<adContent> CREATOR = new Creator<adContent>() {
		@Override
		public adContent createFromParcel(Parcel in) {
			adContent content = new adContent();
			for (int n = in.readInt(); n > 0; n--) {
				content.put(in.readString(), in.readString());
			}
			return content;
		}

		@Override
		public adContent[] newArray(int size) {
			return new adContent[size];
		}
	};
}
