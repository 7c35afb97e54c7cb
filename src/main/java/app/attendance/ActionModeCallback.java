/*
 * Sets up a contextual action mode that never appears: creating, preparing and item-click
 * callbacks all return false, and destroy has nothing to undo.
 */
package app.attendance;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

// Returning false from onCreateActionMode keeps the action mode from starting
public final class ActionModeCallback implements ActionMode.Callback
{
  @Override
  public final boolean onActionItemClicked(ActionMode mode, MenuItem item)
  {
    return false;
  }
  
  @Override
  public final boolean onCreateActionMode(ActionMode mode, Menu menu)
  {
    return false;
  }
  
  @Override
  public final void onDestroyActionMode(ActionMode mode) {}
  
  @Override
  public final boolean onPrepareActionMode(ActionMode mode, Menu menu)
  {
    return false;
  }
}
