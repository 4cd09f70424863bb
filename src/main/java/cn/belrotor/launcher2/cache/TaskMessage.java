/*
 * Pairs a CustomAsyncTask with its arguments for TaskHandler, which reads params[0] as the
 * finished result.
 */
package cn.belrotor.launcher2.cache;

class TaskMessage {
    final CustomAsyncTask task;
    final Object[] params;

    TaskMessage(CustomAsyncTask task, Object... params) {
        this.task = task;
        this.params = params;
    }
}
