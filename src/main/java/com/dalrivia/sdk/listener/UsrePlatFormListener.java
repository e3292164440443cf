/*
 * Callback base class whose onSuccess does nothing until a subclass overrides it; it is Parcelable
 * but writes no state.
 */
package com.dalrivia.sdk.listener;

import android.os.Parcel;
import android.os.Parcelable;

public class UsrePlatFormListener implements Parcelable{
	public void onSuccess(Object t) {
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

}
