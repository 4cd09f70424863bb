/*
 * Handles an element start by ignoring its attributes entirely.
 */
package cn.belrotor.theme2;

import android.sax.StartElementListener;

import org.xml.sax.Attributes;

final class AppIconListener implements StartElementListener {
	@Override
	public void start(Attributes attributes) {
	}
}
