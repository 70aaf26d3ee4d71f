// Stand-in for the ad SDK's AdRequest: a request keeps the location it was given.
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
	final Location location;

	AdRequest(Builder builder) {
		location = builder.location;
	}

	public static class Builder {
		Location location;

		public Builder setLocation(Location location) {
			this.location = location;
			return this;
		}

		/**
		 * Ignores the tag, unlike the ad SDK, which records it.
		 */
		public Builder tagForChildDirectedTreatment(boolean tag) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest(this);
		}
	}
}
