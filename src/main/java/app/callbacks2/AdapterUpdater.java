/*
 * Merges one loaded stamp into WordAdapter on the UI thread. The result is a Pair2 of key and
 * animation; the first item with the same key is replaced and the list is refreshed.
 */
package app.callbacks2;

import util.Pair2;

final class AdapterUpdater implements Runnable {

    final WordPopup.WordAdapter owner;
    final Object result;

    AdapterUpdater(WordPopup.WordAdapter owner, Object result){
        this.owner = owner;
        this.result = result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        try {
            final Pair2 npr = (Pair2) result;
            // With no animation the item keeps its pending marker, so it stays blank and
            // onBindViewHolder does not request it again.
            if (npr.second == null) {
                return;
            }
            final WordPopup.WordAdapter adapter = owner;
            if (adapter.getItems() != null) {
                for (int i = 0; i < adapter.getItems().size(); i++) {
                    if (((String) ((Pair2) adapter.getItems().get(i)).first).equals(npr.first)) {
                        adapter.getItems().set(i, npr);
                        adapter.notifyDataSetChanged();
                        // Only the first item with the key is replaced. A bad cast anywhere above
                        // is caught and printed.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
