/*
 * Holds a loaded flag that reset sets back to false.
 */
package cn.belrotor.theme.manager.ui;

final class ReloadFlag {
	boolean loaded;

	void reset() {
		this.loaded = false;
	}
}
