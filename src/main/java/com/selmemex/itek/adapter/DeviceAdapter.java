/*
 * Feeds a list of Band devices to an Android list view, one row per device showing its name and a
 * lock icon. The caller hands in the list and a bound address through the setters, and each
 * getView call inflates or reuses a row, fills it from the band at that position, and shows the
 * locked image only when the band's address equals the bound address. Holder keeps a row's views
 * in its tag so reused rows skip the view lookups.
 */
package com.selmemex.itek.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmemex.itek.been.Band;
import com.selmemex.pro_fit.R;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {

	private List<Band> deviceList;
	private Context context;
	/**
	 * Address matched against each band's address; while null, every row shows the unlocked image.
	 */
	private String addressBound;

	public DeviceAdapter(Context context) {
		this.context = context;
	}

	public void setDeviceList(List<Band> deviceList) {
		this.deviceList = deviceList;
	}

	public void setAddressBound(String addressBound) {
		this.addressBound = addressBound;
	}

	@Override
	public int getCount() {
		// A list that was never set counts as zero rows, so the view asks for no rows.
		return deviceList != null ? deviceList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return deviceList != null ? deviceList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_device, parent, false);
			holder = new Holder();
			holder.text_name = (TextView) convertView
					.findViewById(R.id.text_name);
			holder.image_lock = (ImageView) convertView
					.findViewById(R.id.image_lock);
			convertView.setTag(holder);
		} else {
			// A reused row already carries its Holder from the inflate branch above.
			holder = (Holder) convertView.getTag();
		}
		if (deviceList != null) {
			Band device = deviceList.get(position);

			String address = device.getAddress();
			String name = device.getName();
			// With a null name the text is left as is, so a reused row keeps the previous device's
			// name.
			if (name != null) {
				holder.text_name.setText(device.getName());
			}
			if (address != null && addressBound != null) {
				if (address.equals(addressBound)) {
					holder.image_lock
							.setImageResource(R.drawable.image_lock_locked);
				} else {
					holder.image_lock
							.setImageResource(R.drawable.image_lock_unlock);
				}
			} else {
				// A band with no address, or no bound address at all, always shows unlocked.
				holder.image_lock
						.setImageResource(R.drawable.image_lock_unlock);
			}
		}
		return convertView;
	}

	class Holder {
		private TextView text_name;
		private ImageView image_lock;
	}

}
