package si.garleno.mobospos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import si.garleno.mobospos.Domain.Head_position;

/**
 * Hosts PositionDetailActivityFragment as a static fragment, so the fragment reads HEAD_POSITION
 * and HEAD from this activity's intent.
 */
public class PositionDetailActivity extends Activity implements PositionDetailActivityFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_position_detail);
        if (getActionBar() != null)
            getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPositionChanged(Head_position position) {
        // The fragment has already saved the position; the caller only learns that it changed.
        setResult(RESULT_OK, new Intent().putExtra("HEAD_POSITION", position));
    }
}
