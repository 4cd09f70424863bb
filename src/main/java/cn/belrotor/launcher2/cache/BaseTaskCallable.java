/*
 * Raw Callable whose params array subclasses hand to a task's background work.
 */
package cn.belrotor.launcher2.cache;

import java.util.concurrent.Callable;

@SuppressWarnings("rawtypes")
abstract class BaseTaskCallable implements Callable {
    Object[] params;
}
