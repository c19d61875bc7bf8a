/*
 * Click handler bound to one packet row: it reads the adapter's listener at click time and
 * forwards the packet, doing nothing when that listener is null.
 */
package com.garnevex.wallet.module.packet;

import android.view.View;

import com.garnevex.wallet.model.ShareReward;

class PacketClickListener implements View.OnClickListener {

    final PacketListAdapter adapter;
    final ShareReward packet;

    PacketClickListener(PacketListAdapter adapter, ShareReward packet) {
        this.adapter = adapter;
        this.packet = packet;
    }

    @Override
    public void onClick(View v) {
        if (adapter.listener != null) {
            adapter.listener.onPacketClick(packet);
        }
    }
}
