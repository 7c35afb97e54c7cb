/*
 * Fragment whose whole view is the inflated global_action_bar layout, with two bar-button click
 * handlers that do nothing.
 */
package midevo.app.icmecpd;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ActionBarFragment extends Fragment
{
    public void leftBarButtonClick(View view) {
    	// Do Nothing
    }
    public void rightBarButtonClick(View view)	{
    	// Do Nothing
    }
	
    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
    {
    	// Passing false leaves attaching the view to container to the fragment framework.
    	return inflater.inflate( R.layout.global_action_bar, container, false );
    }
}
