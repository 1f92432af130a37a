/*
 * Keeps message observers keyed by an int, one per key, and hands each message either to all of
 * them or to the one under a key. Map access holds the instance lock, but observer callbacks run
 * outside it.
 */
package com.telvano.contactcard.utils.xmpp;

import android.util.SparseArray;

import org.jivesoftware.smack.packet.Message;

public class MessageObservable {
    SparseArray<MessageObserver> observers = new SparseArray<>();

    /**
     * Registering under a key already in use replaces the earlier observer; a null observer is
     * rejected before the lock is taken.
     */
    public void registChatObserver(MessageObserver messageObserver, int thread) {

        if (messageObserver == null) {
            throw new NullPointerException("chatObserver == null");
        }
        synchronized (this) {
            observers.put(thread, messageObserver);
        }
    }

    public synchronized void unregistChatObserver(int thread) {
        observers.remove(thread);
    }

    public synchronized void unregistChatObservers(){
        observers.clear();
    }

    /**
     * Callbacks run on a copy taken under the lock, so an observer may register or unregister
     * during update without disturbing this loop or blocking other threads.
     */
    public void notifyAll(Message message) {
        SparseArray<MessageObserver> tmpObservers;
        synchronized (this) {
            tmpObservers = observers.clone();
        }
        if (tmpObservers != null) {
            for (int i = 0; i < tmpObservers.size(); i++) {
                int key = tmpObservers.keyAt(i);
                tmpObservers.get(key).update(this, message);
            }
        }
    }

    /**
     * An unknown key is ignored silently.
     */
    public void notifySpecific(Message message, int thread) {
        MessageObserver observer;
        synchronized (this) {
            observer = observers.get(thread);
        }
        if (observer != null) {
            observer.update(this, message);
        }
    }

}
