/*
 * Binds the holder's deviceName to the row's device_name view. findRequiredViewAsType fails if
 * that view is missing or of the wrong type; unbind does nothing.
 */
package com.melverel.humanitas.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melverel.humanitas.R;

public final class DevicesAdapter$ViewHolder_ViewBinding implements Unbinder {
  public DevicesAdapter$ViewHolder_ViewBinding(DevicesAdapter.ViewHolder target, View source) {
    target.deviceName = Utils.findRequiredViewAsType(source, R.id.device_name, "field 'deviceName'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
