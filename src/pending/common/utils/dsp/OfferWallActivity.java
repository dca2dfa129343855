/*
 * Screen listing offers from OfferWallSdk. onCreate creates OfferWallData, the list and its
 * adapter, and wires two load triggers: pull-to-refresh and the scroll listener. Both call
 * OfferWallSdk.load with wallData and updateListener. Pull-to-refresh passes true as the third
 * argument and scrolling passes false. Both set the shared loading flag, which updateListener
 * clears when type 0 arrives. The options menu offers back navigation and, when
 * OfferWallSdk.askUrl is set, a help link.
 */
package common.utils.dsp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.melrabex.chatroulette.common.ListItemDecoration;
import com.melrabex.chatroulette.common.UpdateListener;
import com.melrabex.chatroulette.ui.ActivityHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.IntentUtils;

import live.alohanow.R;

public class OfferWallActivity extends SwipeActionBarActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * These fields are package-private so that the scroll listener and the update listener can
     * reach them.
     */
    OfferWallAdapter adapter;
    LinearLayoutManager layoutManager;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set by each load trigger and cleared only when updateListener receives type 0.
     */
    boolean loading = false;
    final UpdateListener updateListener = new OfferWallActivity$2(this);
    OfferWallData wallData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setContent(this, R.layout.offer_wall);
        this.wallData = new OfferWallData(this);
        swipeRefresh = findViewById(R.id.progressbar);

        RecyclerView recyclerView = findViewById(R.id.list);
        layoutManager = new LinearLayoutManager();
        recyclerView.a(layoutManager);
        recyclerView.b(new ListItemDecoration(this));

        adapter = new OfferWallAdapter(this, this);
        recyclerView.a(adapter);

        swipeRefresh.setOnRefreshListener(this);

        recyclerView.b(new OfferWallActivity$1(this));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.offer_wall, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            IntentUtils.goBack(this);
            return true;
        } else if (id == R.id.action_ask) {
            // open the ask link in a browser
            if(OfferWallSdk.askUrl != null) {
                Intent helpIntent = new Intent(Intent.ACTION_VIEW);
                helpIntent.setData(Uri.parse(OfferWallSdk.askUrl));
                startActivity(helpIntent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRefresh() {
        // Unlike the scroll listener, this starts a load even while one is running.
        loading = true;
        OfferWallSdk.load(this, true, true, wallData, updateListener);
    }

}
