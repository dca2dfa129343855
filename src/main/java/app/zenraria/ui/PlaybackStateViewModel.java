/*
 * Holds two playback states as int arrays in LiveData: left is item id, progress and a not-playing
 * flag; right is item id and progress. postRight also copies its progress into the left state, and
 * lastLeft keeps the newest left array so this works before a posted value has been delivered.
 */
package app.zenraria.ui;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class PlaybackStateViewModel extends ViewModel {
    private final MutableLiveData<int[]> leftLive = new MutableLiveData<>();
    private final MutableLiveData<int[]> rightLive = new MutableLiveData<>();
    private int[] lastLeft;

    public final MutableLiveData getLeftLive() {
        return this.leftLive;
    }

    public final MutableLiveData getRightLive() {
        return this.rightLive;
    }

    public final void postLeft(int itemId, int progress, boolean playing) {
        synchronized (this) {
            // playing ^ true stores 1 when not playing, so postLeft(5, 300, true) gives {5, 300,
            // 0}.
            this.lastLeft = new int[]{itemId, progress, playing ^ true ? 1 : 0};
            this.leftLive.postValue(this.lastLeft);
        }
    }

    public final void postRight(int itemId, int progress) {
        // An item id of 0 with progress 0 is dropped entirely.
        if (itemId == 0 && progress == 0) {
            return;
        }
        this.rightLive.postValue(new int[]{itemId, progress});
        MutableLiveData<int[]> left = this.leftLive;
        synchronized (this) {
            // Example: with lastLeft {5, 300, 0}, postRight(5, 450) posts {5, 450} to right and
            // {5, 450, 0} to left; left keeps its own item id.
            int[] current = this.lastLeft != null ? this.lastLeft : left.getValue();
            if (current != null && progress != current[1]) {
                this.lastLeft = new int[]{current[0], progress, current[2]};
                left.postValue(this.lastLeft);
            }
        }
    }
}
