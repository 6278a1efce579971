/*
 * Plain holder for one entry's display state: the app, its position in the list and a pending
 * flag, each with a getter and setter and no other logic.
 */
package com.meizu.desktopbackup.modules.backup.option.init;

import com.meizu.desktopbackup.modules.backup.model.BackupAppInfo;

public class BackupOptionState {

  private BackupAppInfo entry;
  private int index;
  private boolean pending;

  public BackupAppInfo getEntry() {
    return entry;
  }

  public void setEntry(BackupAppInfo entry) {
    this.entry = entry;
  }

  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    this.index = index;
  }

  public boolean isPending() {
    return pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

}
