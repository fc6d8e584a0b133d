/*
 * Binds a list of car orders to expandable cards and drives each order's status updates from the
 * card. Each bind reads two setting maps. map, keyed by setting or status ID, decides which rows
 * show and gives each status its label and sequence. mapSettingStatus holds slots 1 to 6 whose
 * order picks the next status. A status button press reads the device's last known location, sends
 * the current status with it to DispathActivity and asks the activity to reload the orders. Rows
 * can be reordered by dragging a handle through an ItemTouchHelper, and tapping a card opens
 * MapActivity for that order.
 */
package com.belmevex.workhour.activities.dispath.adapter;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.activities.dispath.DispathActivity;
import com.belmevex.workhour.activities.map.MapActivity;
import com.belmevex.workhour.data.global.GlobalData;
import com.belmevex.workhour.data.network.model.response.CarOrderResponse;
import com.belmevex.workhour.data.network.model.response.DispathSettingResponse;
import com.belmevex.workhour.itemtouch.SwipeAndDragHelper;
import com.belmevex.workhour.utils.ObjectWrapperForBinder;

import java.util.List;
import java.util.Map;

/**
 * Implements the ActionCompletionContract so that onViewMoved can reorder data when a row is
 * dragged.
 */
public class NotFinishAdapter extends RecyclerView.Adapter<NotFinishAdapter.ItemViewHolder>
        implements SwipeAndDragHelper.ActionCompletionContract {

    private LayoutInflater layoutInflater;
    /**
     * The list being shown, stored by reference from the constructor; onViewMoved edits it in
     * place and item clicks read from it by layout position.
     */
    public List<CarOrderResponse> data;
    private DispathActivity dispathActivity;
    /**
     * A value of 2 hides the status button and shows the abnormal button only for abnormal orders;
     * the value is also passed to MapActivity.
     */
    private int type;
    /**
     * Must be set through setTouchHelper before any drag handle is touched, since the handle's
     * touch listener calls startDrag on it.
     */
    private ItemTouchHelper touchHelper;
    private List<Integer> lstStatusIsShow;
    /**
     * mEditTextEditable shows or hides the drag handles on each bind; once notCheckSetting is on,
     * nothing in this adapter turns it off again.
     */
    boolean mEditTextEditable = false, notCheckSetting = false; // edit text is editable?
    /**
     * map is keyed by setting or status ID and gives visibility, sequence and label text;
     * mapSettingStatus is keyed by slot 1 to 6, and each slot's fID is a status ID that is looked
     * up in map.
     */
    public Map<Integer, DispathSettingResponse> map, mapSettingStatus;
    /**
     * Handed on unchanged to the abnormal dialog and to MapActivity.
     */
    public int statusFinish;
    private String dateEstimate;
    /**
     * Last coordinates found by requestLocation and read by the click handlers; they keep their
     * old values when location permission is missing.
     */
    private double lat_ = 0, long_ = 0;

    /**
     * Only stores references; the touch helper is supplied later through setTouchHelper.
     */
    public NotFinishAdapter(Context context, DispathActivity dispathActivity, List<CarOrderResponse> data,
                            Map<Integer, DispathSettingResponse> map, Map<Integer, DispathSettingResponse> mapSettingStatus,
                            int type, int statusFinish, String dateEstimate) {
        this.layoutInflater = LayoutInflater.from(context);
        this.data = data;
        this.dispathActivity = dispathActivity;
        this.type = type;

        this.map = map;
        this.statusFinish = statusFinish;
        this.dateEstimate = dateEstimate;
        this.mapSettingStatus = mapSettingStatus;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false, so the RecyclerView adds the row itself and parent only supplies
        // the layout params.
        View view = layoutInflater.inflate(R.layout.item_lst_not_finish, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        // Runs on every bind, so lat_ and long_ are refreshed as rows scroll in, not only when a
        // button is pressed.
        requestLocation();
        final CarOrderResponse carOrder = data.get(position);

        // Takes the part before the first space of the start time, or of the end time when the
        // start time is null or empty; it stays empty if both are.
        String estimated_time = "";
        if (carOrder.getEstimatedStartTime() == null || "".equals(carOrder.getEstimatedStartTime())) {
            if (carOrder.getEstimatedEndTime() != null && !"".equals(carOrder.getEstimatedEndTime())) {
                estimated_time = carOrder.getEstimatedEndTime().split(" ")[0];
            }
        } else {
            estimated_time = carOrder.getEstimatedStartTime().split(" ")[0];
        }

        holder.estimated_time.setText(carOrder.getOrderNumber());
        holder.start_address.setText(carOrder.getStartAddress());
        // With no start address, the view gets a fixed 200 dp width, e.g. 400 px at density 2.0;
        // otherwise it wraps its text, as in the layout.
        if (carOrder.getStartAddress() == null || "".equals(carOrder.getStartAddress())) {
            float d = dispathActivity.getResources().getDisplayMetrics().density;
            holder.start_address.getLayoutParams().width = (int) (200 * d);
        } else {
            holder.start_address.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        holder.start_time.setText(carOrder.getEstimatedStartTime());
        holder.order_number.setText(carOrder.getStartContactPerson());
        holder.start_contact_phone.setText(carOrder.getStartContactPhone());
        holder.end_address.setText(carOrder.getEndAddress());
        holder.end_time.setText(carOrder.getEstimatedEndTime());
        holder.end_order_number.setText(carOrder.getEndContactPerson());
        holder.end_contact_phone.setText(carOrder.getEndContactPhone());

        holder.start_address_name.setText(carOrder.getStartAddressName());
        holder.end_address_name.setText(carOrder.getEndAddressName());

        // After setEditTextEditable has set notCheckSetting, checkSetting is skipped only for a row
        // bound again to the order it was set up for, so toggling the drag handles does not rerun
        // the field-visibility setup; new and recycled rows still get it.
        if (!notCheckSetting || holder.settingCarOrderID != carOrder.getCarOrderID()) {
            checkSetting(holder, carOrder);
            holder.settingCarOrderID = carOrder.getCarOrderID();
        }

        // Picks the button label among slots 1 to 6 that are shown and have type 2: a new order
        // (status 0) takes the first such slot, otherwise the first slot whose number exceeds the
        // current status's sequence. With slots 2, 4 and 5 matching and a sequence of 4, the label
        // becomes slot 5's status text. If no slot matches, the button keeps the text it already
        // had.
        if (type != 2) {
            for (int i = 1; i < 7; i++) {
                if (mapSettingStatus.get(i) != null && mapSettingStatus.get(i).getIsShow() == 1 && mapSettingStatus.get(i).getType() == 2) {
                    if(carOrder.getStatus() == 0){
                        holder.button_update_status.setText(getTextByStatus(mapSettingStatus.get(i).getfID()));
                        break;
                    }
                    // Every nonzero order status needs an entry in map here, and the slot number
                    // is compared directly with that status's sequence.
                    if (map.get(carOrder.getStatus()).getSequence() < i) {
                        holder.button_update_status.setText(getTextByStatus(mapSettingStatus.get(i).getfID()));
                        break;
                    }
                }
            }

            holder.button_update_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refreshes the coordinates just before they are sent.
                    requestLocation();
                    System.out.println("@#@#@#@#@#@button_update_status click");
                    // Finds the status to send by matching the button text against each status
                    // label in the order 31, 32, 36, 33, 37, 34, and the first match wins.
                    // Coordinates go as integers in millionths of a degree, e.g. 21.0285 becomes
                    // 21028500, with longitude passed before latitude. After sending, the label
                    // moves on to the text of the status from getNextStatus, except after 34.
                    if (holder.button_update_status.getText().equals(getTextByStatus(31))) {
                        dispathActivity.updateCarOrderStatus(carOrder.getCarOrderID(), 31, (int) (long_ * 1000000), (int) (lat_ * 1000000));
                        holder.button_update_status.setText(getTextByStatus(getNextStatus(31)));
                    } else if (holder.button_update_status.getText().equals(getTextByStatus(32))) {
                        dispathActivity.updateCarOrderStatus(carOrder.getCarOrderID(), 32, (int) (long_ * 1000000), (int) (lat_ * 1000000));
                        holder.button_update_status.setText(getTextByStatus(getNextStatus(32)));
                    } else if (holder.button_update_status.getText().equals(getTextByStatus(36))) {
                        dispathActivity.updateCarOrderStatus(carOrder.getCarOrderID(), 36, (int) (long_ * 1000000), (int) (lat_ * 1000000));
                        holder.button_update_status.setText(getTextByStatus(getNextStatus(36)));
                    } else if (holder.button_update_status.getText().equals(getTextByStatus(33))) {
                        dispathActivity.updateCarOrderStatus(carOrder.getCarOrderID(), 33, (int) (long_ * 1000000), (int) (lat_ * 1000000));
                        holder.button_update_status.setText(getTextByStatus(getNextStatus(33)));
                    } else if (holder.button_update_status.getText().equals(getTextByStatus(37))) {
                        dispathActivity.updateCarOrderStatus(carOrder.getCarOrderID(), 37, (int) (long_ * 1000000), (int) (lat_ * 1000000));
                        holder.button_update_status.setText(getTextByStatus(getNextStatus(37)));
                    } else if (holder.button_update_status.getText().equals(getTextByStatus(34))) {
                        dispathActivity.updateCarOrderStatus(carOrder.getCarOrderID(), 34, (int) (long_ * 1000000), (int) (lat_ * 1000000));
                    }
                    // Runs after every press, even when no label matched, to reload the orders
                    // through DispathActivity.
                    dispathActivity.getDispatchCarOrderByDriverID(1, 0);
                }
            });

        } else {
            // With type 2 the status flow is off, and only orders with isAbnormal equal to 1 keep
            // the abnormal button.
            holder.button_update_status.setVisibility(View.GONE);
            if (carOrder.getIsAbnormal() != 1) {
                holder.button_adnomal.setVisibility(View.GONE);
            } else {
                holder.button_adnomal.setVisibility(View.VISIBLE);
            }
        }

        // The dialog gets latitude before longitude, both in millionths of a degree like the
        // status update.
        holder.button_adnomal.setOnClickListener(view -> {
            requestLocation();
            dispathActivity.showDispathAbnormalDialog(carOrder.getCarOrderID(), carOrder.getIsAbnormal(),
                    statusFinish, (int) (lat_ * 1000000), (int) (long_ * 1000000));
        });

        holder.change_seq.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    // Starting the drag on ACTION_DOWN moves the row as soon as the handle is
                    // pressed; returning false lets the event carry on to other handlers.
                    touchHelper.startDrag(holder);
                }
                return false;
            }
        });

        // The handle is made INVISIBLE rather than GONE when editing is off, so it still holds its
        // space in the layout.
        if (mEditTextEditable) {
            holder.change_seq.setVisibility(View.VISIBLE);
        } else {
            holder.change_seq.setVisibility(View.INVISIBLE);
            mEditTextEditable = false;
        }

        // Tapping the end address toggles the end detail block, but only when the setting at key
        // 13 shows that address.
        holder.end_address.setOnClickListener(view -> {
            if (map.get(13).getIsShow() == 1) {
                if (holder.isCollapse_EndAddress) collapseExtend_EndAddress(holder, false);
                else collapseExtend_EndAddress(holder, true);
            }
        });

        // Same toggle for the start block, gated by the setting at key 9.
        holder.start_address.setOnClickListener(view -> {
            if (map.get(9).getIsShow() == 1) {
                if (holder.isCollapse_StartAddress) collapseExtend_StartAddress(holder, false);
                else collapseExtend_StartAddress(holder, true);
            }
        });

        // Tapping the end phone row dials the shown number directly with ACTION_CALL; without
        // CALL_PHONE granted, or with no number, no call is started.
        holder.tableRow5.setOnClickListener(view -> {
            if (ActivityCompat.checkSelfPermission(dispathActivity, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (holder.end_contact_phone.getText() != null && !"".equals(holder.end_contact_phone.getText())) {
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + holder.end_contact_phone.getText()));
                    dispathActivity.startActivity(i);
                }
            } else {
                System.out.println("$$$$$$$$$$$$$$Don't assign permission call phone");
            }
        });

        // Same as the end phone row, using the start phone number.
        holder.tableRow2.setOnClickListener(view -> {
            if (ActivityCompat.checkSelfPermission(dispathActivity, Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (holder.start_contact_phone.getText() != null && !"".equals(holder.start_contact_phone.getText())) {
                    Intent i = new Intent(Intent.ACTION_CALL);
                    i.setData(Uri.parse("tel:" + holder.start_contact_phone.getText()));
                    dispathActivity.startActivity(i);
                }
            } else {
                System.out.println("$$$$$$$$$$$$$$Don't assign permission call phone");
            }
        });
    }

    /**
     * Sets which rows of a card show, the height of the dotted line beside the start block, and
     * which of the two blocks opens first. Each key of map read here needs an entry.
     */
    public void checkSetting(ItemViewHolder holder, CarOrderResponse carOrder) {
        // A recycled row starts again from no hidden start rows.
        holder.heightHide = 0;
        // Hiding the end address keeps its space (INVISIBLE) and collapses the end block with a
        // fade.
        if (map.get(13).getIsShow() != 1) {
            holder.end_address.setVisibility(View.INVISIBLE);
            collapseExtend_EndAddress(holder, true);
        }
        if (map.get(9).getIsShow() != 1) {
            holder.start_address.setVisibility(View.INVISIBLE);
            holder.imageView3.setVisibility(View.GONE);
            holder.lineDotGray.setVisibility(View.GONE);
            collapseExtend_StartAddress(holder, true);
        }
        // Each hidden start row adds its height in dp to heightHide: 20, 20, 23 and 20 for the
        // four start rows in turn.
        if (map.get(39).getIsShow() != 1) {
            holder.start_address_name.setVisibility(View.GONE);
            holder.start_address_name_icon.setVisibility(View.GONE);
            holder.tableRow6.setVisibility(View.GONE);
            holder.heightHide += 20;
        }
        if (map.get(8).getIsShow() != 1) {
            holder.start_time.setVisibility(View.GONE);
            holder.start_clock_detail_icon.setVisibility(View.GONE);
            holder.tableRow.setVisibility(View.GONE);
            holder.heightHide += 20;
        }
        if (map.get(10).getIsShow() != 1) {
            holder.order_number.setVisibility(View.GONE);
            holder.start_dropbox_detail_icon.setVisibility(View.GONE);
            holder.tableRow1.setVisibility(View.GONE);
            holder.heightHide += 23;
        }
        if (map.get(11).getIsShow() != 1) {
            holder.start_contact_phone.setVisibility(View.GONE);
            holder.start_phone_detail_icon.setVisibility(View.GONE);
            holder.tableRow2.setVisibility(View.GONE);
            holder.heightHide += 20;
        }
        // The line is 100 dp less the hidden rows: hiding the rows for keys 39 and 10 gives 43, so
        // 57 dp, or 171 px at density 3.
        float d = dispathActivity.getResources().getDisplayMetrics().density;
        holder.lineDotGray.getLayoutParams().height = (int) (((100 - holder.heightHide) * d));

        // Hidden end rows do not count toward heightHide, so they leave the line height unchanged.
        if (map.get(40).getIsShow() != 1) {
            holder.end_address_name.setVisibility(View.GONE);
            holder.end_address_name_icon.setVisibility(View.GONE);
            holder.tableRow7.setVisibility(View.GONE);
        }
        if (map.get(12).getIsShow() != 1) {
            holder.end_time.setVisibility(View.GONE);
            holder.end_clock_detail_icon.setVisibility(View.GONE);
            holder.tableRow3.setVisibility(View.GONE);
        }
        if (map.get(14).getIsShow() != 1) {
            holder.end_order_number.setVisibility(View.GONE);
            holder.end_dropbox_detail_icon.setVisibility(View.GONE);
            holder.tableRow4.setVisibility(View.GONE);
        }
        if (map.get(15).getIsShow() != 1) {
            holder.end_contact_phone.setVisibility(View.GONE);
            holder.end_phone_detail_icon.setVisibility(View.GONE);
            holder.tableRow5.setVisibility(View.GONE);
        }

        // The reference status is 36 when map has it, else 32. The start block opens for a new
        // order, or when the current status comes before the reference in sequence and the next
        // status is not after it. Otherwise the end block opens and the line shrinks to 17 dp.
        // With sequences 1, 2 and 3 for current, next and reference, the start block opens; with
        // the current at 3, the end block does.
        int sequenceTaskFinish = 32;
        if (map.get(36) != null) sequenceTaskFinish = 36;
        if (carOrder.getStatus() == 0 ||
                ((map.get(carOrder.getStatus()).getSequence() < map.get(sequenceTaskFinish).getSequence() &&
                        map.get(getNextStatus(carOrder.getStatus())).getSequence() <= map.get(sequenceTaskFinish).getSequence()))) {
            // Visibility is set directly, with no animation, and the collapse flags are set to
            // match so that the next tap toggles in the right direction.
            holder.start_address_constraintLayout.setVisibility(View.VISIBLE);
            float density = dispathActivity.getResources().getDisplayMetrics().density;
            holder.lineDotGray.getLayoutParams().height = (int) ((100 - holder.heightHide) * density);
            holder.isCollapse_StartAddress = false;

            holder.end_address_constraintLayout.setVisibility(View.GONE);
            holder.isCollapse_EndAddress = true;
        } else {
            holder.start_address_constraintLayout.setVisibility(View.GONE);
            float density = dispathActivity.getResources().getDisplayMetrics().density;
            holder.lineDotGray.getLayoutParams().height = (int) (17 * density);
            holder.isCollapse_StartAddress = true;

            holder.end_address_constraintLayout.setVisibility(View.VISIBLE);
            holder.isCollapse_EndAddress = false;
        }
    }

    /**
     * Returns the fID of the first shown slot from 1 to 6 whose number exceeds the sequence of
     * status, or of the first shown slot when status is 0. When no slot qualifies, status comes
     * back unchanged. With a status sequence of 3 and slots 2, 4 and 6 shown, slot 4's fID is
     * returned. Unlike the label loop in onBindViewHolder, the slot's type is not checked.
     */
    public int getNextStatus(int status) {
        for (int i = 1; i < 7; i++) {
            if (mapSettingStatus.get(i) != null && mapSettingStatus.get(i).getIsShow() == 1) {
                if (status == 0 ||
                        (status != 0 && i > map.get(status).getSequence())) {
                    status = mapSettingStatus.get(i).getfID();
                    break;
                }
            }
        }
        return status;
    }

    /**
     * Prefers the text field and falls back to info when text is null, empty or the literal string
     * null; a status missing from map gives an empty string, which the status button compares
     * against.
     */
    public String getTextByStatus(int status) {
        if (map.get(status) != null) {
            if (map.get(status).getText() == null ||
                    "".equals(map.get(status).getText()) || "null".equals(map.get(status).getText()))
                return map.get(status).getInfo();
            return map.get(status).getText();
        }
        return "";
    }

    /**
     * Needs both coarse and fine location granted. The last known fix is then taken from the
     * network, GPS and passive providers in that order, with the shared GlobalData coordinates as
     * the last fallback. No new fix is requested, so the values can be old.
     */
    public void requestLocation() {
        int a = ActivityCompat.checkSelfPermission(layoutInflater.getContext(),
                Manifest.permission.READ_PHONE_STATE);
        int b = ActivityCompat.checkSelfPermission(layoutInflater.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        System.out.println("@#@#@#@#@#@#@#:a:" + a + "|b:" + b);

        if (ActivityCompat.checkSelfPermission(layoutInflater.getContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(layoutInflater.getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            LocationManager locationManager = (LocationManager) dispathActivity.getSystemService(Context.LOCATION_SERVICE);
            Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationPassive = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

            if (locationNetwork != null) {
                lat_ = locationNetwork.getLatitude();
                long_ = locationNetwork.getLongitude();
            } else if (locationGPS != null) {
                lat_ = locationGPS.getLatitude();
                long_ = locationGPS.getLongitude();
            } else if (locationPassive != null) {
                lat_ = locationPassive.getLatitude();
                long_ = locationPassive.getLongitude();
            } else {
                lat_ = GlobalData.Lat;
                long_ = GlobalData.Long;
            }

            // Only a fix with both coordinates nonzero is written back to GlobalData, so a 0,0
            // result does not overwrite the shared value.
            if (lat_ != 0 && long_ != 0) {
                GlobalData.Lat = lat_;
                GlobalData.Long = long_;
            }
            System.out.println("#####################@@@lat_:" + lat_);
            System.out.println("#####################@@@long_:" + long_);

        } else {
            System.out.println("#####################@@@not permission location");
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data != null && data.size() > 0 ? data.size() : 0;
    }

    @Override
    public void onViewMoved(int oldPosition, int newPosition) {
        // A new CarOrderResponse built from the moved order is reinserted at the new index, so
        // moving 0 to 2 in [A, B, C] gives [B, C, A].
        CarOrderResponse temp = new CarOrderResponse(data.get(oldPosition));
        data.remove(oldPosition);
        data.add(newPosition, temp);
        // notifyItemMoved animates just this move instead of rebinding the whole list.
        notifyItemMoved(oldPosition, newPosition);
    }

    /**
     * Holds the views of one card plus per-card state: the two collapse flags, the hidden height
     * from checkSetting and the order the card was set up for.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        TextView start_address_name, end_address_name;
        TextView estimated_time;
        TextView start_address;
        TextView start_time;
        TextView order_number;
        TextView start_contact_phone;
        TextView end_address;
        TextView end_time;
        TextView end_order_number;
        TextView end_contact_phone;
        /**
         * The start block is open and the end block collapsed until checkSetting or a tap changes
         * them.
         */
        boolean isCollapse_StartAddress = false;
        boolean isCollapse_EndAddress = true;

        ImageView start_address_name_icon, end_address_name_icon;
        ImageView start_clock_detail_icon, start_dropbox_detail_icon, start_phone_detail_icon;
        ImageView end_clock_detail_icon, end_dropbox_detail_icon, end_phone_detail_icon;
        public ImageView change_seq;

        ImageView imageView3, imageView4;

        TableRow tableRow, tableRow1, tableRow2, tableRow3, tableRow4, tableRow5, tableRow6, tableRow7;

        private ImageView icon_1, icon_2, icon_3, icon_4, icon_5, icon_6, icon_7, icon_8, icon_9, icon_10;

        ConstraintLayout start_address_constraintLayout, end_address_constraintLayout;

        Button button_update_status, button_adnomal; // update status of sending order

        FrameLayout lineDotGray;

        /**
         * Sum in dp of the start rows hidden by checkSetting, which is subtracted from 100 dp to
         * size the dotted line.
         */
        int heightHide = 0;
        // The order checkSetting last ran for.
        int settingCarOrderID = -1;

        public ItemViewHolder(View itemView) {
            super(itemView);

            start_address_name = itemView.findViewById(R.id.start_address_name);
            end_address_name = itemView.findViewById(R.id.end_address_name);

            estimated_time = itemView.findViewById(R.id.estimated_time);
            start_address = itemView.findViewById(R.id.start_address);
            start_time = itemView.findViewById(R.id.start_time);
            order_number = itemView.findViewById(R.id.order_number);
            start_contact_phone = itemView.findViewById(R.id.start_contact_phone);
            end_address = itemView.findViewById(R.id.end_address);
            end_time = itemView.findViewById(R.id.end_time);
            end_order_number = itemView.findViewById(R.id.end_order_number);
            end_contact_phone = itemView.findViewById(R.id.end_contact_phone);

            start_address_name_icon = itemView.findViewById(R.id.start_address_name_icon);
            end_address_name_icon = itemView.findViewById(R.id.end_map_marker_detail_icon);

            start_clock_detail_icon = itemView.findViewById(R.id.start_clock_detail_icon);
            start_dropbox_detail_icon = itemView.findViewById(R.id.start_dropbox_detail_icon);
            start_phone_detail_icon = itemView.findViewById(R.id.start_phone_detail_icon);
            end_clock_detail_icon = itemView.findViewById(R.id.end_clock_detail_icon);
            end_dropbox_detail_icon = itemView.findViewById(R.id.end_dropbox_detail_icon);
            end_phone_detail_icon = itemView.findViewById(R.id.end_contact_phone_icon);

            change_seq = itemView.findViewById(R.id.change_seq);

            imageView3 = itemView.findViewById(R.id.imageView3);
            imageView4 = itemView.findViewById(R.id.imageView4);

            tableRow = itemView.findViewById(R.id.tableRow);
            tableRow1 = itemView.findViewById(R.id.tableRow1);
            tableRow2 = itemView.findViewById(R.id.tableRow2);
            tableRow3 = itemView.findViewById(R.id.tableRow3);
            tableRow4 = itemView.findViewById(R.id.tableRow4);
            tableRow5 = itemView.findViewById(R.id.tableRow5);
            tableRow6 = itemView.findViewById(R.id.tableRow6);
            tableRow7 = itemView.findViewById(R.id.tableRow7);

            icon_1 = itemView.findViewById(R.id.icon_1);
            icon_2 = itemView.findViewById(R.id.icon_2);
            icon_3 = itemView.findViewById(R.id.icon_3);
            icon_4 = itemView.findViewById(R.id.icon_4);
            icon_5 = itemView.findViewById(R.id.icon_5);
            icon_6 = itemView.findViewById(R.id.icon_6);
            icon_7 = itemView.findViewById(R.id.icon_7);
            icon_8 = itemView.findViewById(R.id.icon_8);
            icon_9 = itemView.findViewById(R.id.icon_9);
            icon_10 = itemView.findViewById(R.id.icon_10);

            start_address_constraintLayout = itemView.findViewById(R.id.start_address_constraintLayout);
            end_address_constraintLayout = itemView.findViewById(R.id.end_address_constraintLayout);

            button_update_status = itemView.findViewById(R.id.button_update_status);
            button_adnomal = itemView.findViewById(R.id.button_adnomal);

            lineDotGray = itemView.findViewById(R.id.line_dot_gray);


            // The click reads the order at the current layout position, so after a drag it opens
            // the order now shown in that row. The order goes to MapActivity wrapped in a binder,
            // together with type and statusFinish, and the activity is started for a result with
            // request code 1.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println("@#@#@RecyclerView Item Click Position:" + String.valueOf(getLayoutPosition()));
                    CarOrderResponse carOrder = data.get(getLayoutPosition());

                    Bundle bundle = new Bundle();
                    bundle.putBinder("carOrder", new ObjectWrapperForBinder(carOrder));

                    Intent i = new Intent(dispathActivity, MapActivity.class);
                    i.putExtras(bundle);
                    i.putExtra("TypeAdapter", type);
                    i.putExtra("StatusFinish", statusFinish);
                    dispathActivity.startActivityForResult(i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION), 1);
                }
            });
        }
    }

    public void setTouchHelper(ItemTouchHelper touchHelper) {
        this.touchHelper = touchHelper;
    }

    /**
     * Changes only the flags; the handles appear or hide as rows are next bound.
     */
    public void setEditTextEditable(boolean status) {
        mEditTextEditable = status;
        // Also sets notCheckSetting, which makes later binds of a row to the order it already
        // shows skip checkSetting.
        notCheckSetting = true;
    }

    public List<CarOrderResponse> getLstData() {
        return data;
    }

    /**
     * Collapsing fades the block to alpha 0 and sets it GONE when the fade ends; expanding sets it
     * VISIBLE when the fade starts and fades it to 1. The flag changes at once rather than after
     * the animation, so a tap during a fade already sees the new state.
     */
    public void collapseExtend_EndAddress(ItemViewHolder holder, boolean isCollapse) {
        if (isCollapse) {
            holder.end_address_constraintLayout.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.end_address_constraintLayout.setVisibility(View.GONE);
                }
            }).start();
            holder.isCollapse_EndAddress = true;
        } else {
            holder.end_address_constraintLayout.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.end_address_constraintLayout.setVisibility(View.VISIBLE);
                }
            }).start();
            holder.isCollapse_EndAddress = false;
        }
    }

    /**
     * Works like collapseExtend_EndAddress and also sizes the dotted line: 17 dp once collapsed,
     * or 100 dp less heightHide as the block opens, e.g. 80 dp with one 20 dp row hidden.
     */
    public void collapseExtend_StartAddress(ItemViewHolder holder, boolean isCollapse) {
        if (isCollapse) {
            holder.start_address_constraintLayout.animate().alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    holder.start_address_constraintLayout.setVisibility(View.GONE);
                    float d = dispathActivity.getResources().getDisplayMetrics().density;
                    holder.lineDotGray.getLayoutParams().height = (int) (17 * d);
                }
            }).start();
            holder.isCollapse_StartAddress = true;
        } else {
            holder.start_address_constraintLayout.animate().alpha(1f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    holder.start_address_constraintLayout.setVisibility(View.VISIBLE);
                    float d = dispathActivity.getResources().getDisplayMetrics().density;
                    holder.lineDotGray.getLayoutParams().height = (int) (((100 - holder.heightHide) * d));
                }
            }).start();
            holder.isCollapse_StartAddress = false;
        }
    }
}
