/*
 * Shows the room list it is given as item_room rows and sends a tapped row's room to
 * RoomActivity.openRoom. It keeps the list reference it was given and reads it again on every
 * bind. Changes to that list only show after the activity calls a notify method, as
 * RoomActivity.notifyRoomChanged does per row.
 */
package com.belmevex.workhour.activities.chat.room;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belmevex.workhour.R;
import com.belmevex.workhour.data.network.model.chat.Room;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * One row per chat room: avatar, name, an online mark and the unread count, which is hidden
 * while it is 0.
 */
public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {
    /**
     * Stored as passed, without copying. It may be null, which getItemCount treats as an empty
     * list.
     */
    private List<Room> roomList;
    private RoomActivity activity;

    RoomAdapter(List<Room> roomList, RoomActivity activity) {
        super();
        this.roomList = roomList;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
        // A login reply without rooms leaves the list null.
        return roomList != null ? roomList.size() : 0;
    }

    @NonNull
    @Override
    public RoomViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_room, parent, false);
        RoomViewHolder myViewHolder = new RoomViewHolder(view);
        // The listener is set once per view holder, and the position is read at tap time. A
        // recycled row therefore opens the room it shows now, not the one it was created for.
        view.setOnClickListener(v -> {
            int position = myViewHolder.getAdapterPosition();
            // NO_POSITION is returned while the row is being removed or the data changed before
            // the next layout. Such a tap is ignored.
            if (position != RecyclerView.NO_POSITION) {
                activity.openRoom(roomList.get(position));
            }
        });
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RoomViewHolder viewHolder, int i) {
        Room room = roomList.get(i);
        viewHolder.name.setText(room.getName());

        String avatar = room.getAvatar();
        if (avatar == null || avatar.isEmpty()) {
            // Picasso refuses an empty path, so a missing avatar shows the default at once.
            viewHolder.avatar.setImageResource(R.drawable.chat_avatar_default);
        } else {
            // Picasso loads asynchronously. The placeholder shows until the image arrives, and the
            // same default replaces a failed load.
            Picasso.with(this.activity).load(avatar).placeholder(R.drawable.chat_avatar_default).error(R.drawable.chat_avatar_default).into(viewHolder.avatar);
        }

        int unread = room.getUnreadMessages();
        if (unread > 0) {
            viewHolder.unreadCount.setText(String.valueOf(unread));
            viewHolder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            viewHolder.unreadCount.setVisibility(View.GONE);
        }

        // INVISIBLE, unlike the GONE used for the count, keeps the online mark's space in the row
        // layout.
        viewHolder.online.setVisibility(room.isActive() ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Looks up the four item_room views once per holder, so binding does not search the view tree
     * each time.
     */
    class RoomViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private CircleImageView avatar;
        private TextView unreadCount;
        private View online;

        RoomViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.room_name);
            avatar = view.findViewById(R.id.room_avatar);
            unreadCount = view.findViewById(R.id.room_unread_count);
            online = view.findViewById(R.id.room_online);
        }
    }
}
