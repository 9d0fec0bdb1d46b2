// Stand-in for the AdMob SDK (ad services are not rebuilt here): a request that carries the gender it was built with.
package com.google.android.gms.ads;

public class AdRequest {
	public static final int GENDER_FEMALE = 2;
	public static final int ERROR_CODE_NO_FILL = 3;

	final int gender;

	AdRequest(int gender) {
		this.gender = gender;
	}

	public static class Builder {
		private int gender;

		public Builder setGender(int gender) {
			this.gender = gender;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(gender);
		}
	}
}
