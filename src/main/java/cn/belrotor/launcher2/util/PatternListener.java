/*
 * Callbacks for a lock pattern as it is drawn. Patterns arrive as raw lists, whose elements
 * LockPatternUtils casts to PatternCell when hashing.
 */
package cn.belrotor.launcher2.util;

import java.util.List;

public interface PatternListener {
    
	/**
     * Invoked when a pattern has been cleared.
     */
    void onPatternCleared();

    /**
     * Invoked when the user begins a pattern gesture.
     */
    void onPatternStart();

    /**
     * Invoked when the user has completed drawing the pattern.
     * 
     * @param pattern
     *            The pattern.
     */
    void onPatternDetected(List pattern);

    /**
     * Invoked when the user has changed the pattern.
     * 
     * @param pattern
     *            The pattern.
     */
    void onPatternChanged(List pattern);
}
