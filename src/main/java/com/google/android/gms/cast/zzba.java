/*
 * Moves one media queue item, found by its item id, to a new position and reports the outcome as a
 * MediaChannelResult. zza holds the player's lock while it looks up the item's current index. It
 * rejects a negative target with status 2001, and answers status 0 without sending when the item
 * is not found or already sits at the target. Otherwise it turns the target position into the item
 * id found there, sets mediaClient on player.zzerw, sends through player.zzerv and clears zzerw
 * afterwards; an IOException or zzbdb yields status 2100.
 */
package com.google.android.gms.cast;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.zzbcf;
import com.google.android.gms.internal.zzbdb;

import java.io.IOException;
import java.util.Locale;

import org.json.JSONObject;

final class zzba extends RemoteMediaPlayer.zzb {
    private JSONObject customData;
    private int itemId;
    private int newIndex;
    private RemoteMediaPlayer player;
    private GoogleApiClient mediaClient;

    zzba(RemoteMediaPlayer remoteMediaPlayer, GoogleApiClient googleApiClient, int itemId, int newIndex, GoogleApiClient mediaClient, JSONObject customData) {
        super(googleApiClient);
        this.player = remoteMediaPlayer;
        this.itemId = itemId;
        this.newIndex = newIndex;
        this.mediaClient = mediaClient;
        this.customData = customData;
    }

    @Override
    protected final void zza(zzbcf apiClient) {
        int index;
        // The index lookup and the queue read below both run under player.mLock, so other code
        // holding that lock cannot change the queue between them.
        synchronized (this.player.mLock) {
            index = this.player.zzbd(this.itemId);
            if (index != -1) {
                if (this.newIndex < 0) {
                    setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid newIndex %d.", new Object[]{Integer.valueOf(this.newIndex)}))));
                } else if (index == this.newIndex) {
                    setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(0)));
                } else {
                    int i;
                    // Moving forward: the item itself still occupies a slot before the target
                    if (this.newIndex > index) {
                        i = this.newIndex + 1;
                    } else {
                        i = this.newIndex;
                    }
                    // Example: moving the item at index 1 to newIndex 3 reads the queue item at
                    // position 4, and its id, stored back into index, is what gets sent.
                    MediaQueueItem queueItem = this.player.getMediaStatus().getQueueItem(i);
                    if (queueItem != null) {
                        index = queueItem.getItemId();
                    } else {
                        // When getQueueItem returns null for that position, 0 is sent in place of
                        // an item id.
                        index = 0;
                    }
                    this.player.zzerw.zzb(this.mediaClient);
                    try {
                        this.player.zzerv.zza(zzetd, new int[]{this.itemId}, index, this.customData);
                    } catch (IOException e) {
                        setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
                    } catch (zzbdb e2) {
                        setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(2100)));
                    } finally {
                        // This runs after success or failure alike, so zzerw does not keep
                        // mediaClient past this call.
                        this.player.zzerw.zzb(null);
                    }
                }
            } else {
                setResult((RemoteMediaPlayer.MediaChannelResult) zzb(new Status(0)));
            }
        }
    }
}
