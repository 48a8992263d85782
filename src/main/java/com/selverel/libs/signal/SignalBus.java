/*
 * Dispatches named signals to listeners that are held only by weak references. Names are keys of a
 * TreeMap, so all names on one bus must be mutually comparable. A name must be registered before
 * it can be emitted or connected to, and register, emit and connect all throw RuntimeException
 * when that order is broken. Each listener receives the bus owner as sender, and it is dropped
 * automatically once nothing else keeps it reachable.
 */
package com.selverel.libs.signal;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

/**
signals can be connected to through a SignalBus

*/
public final class SignalBus
{
    static final class Signal
    {
        LinkedList<WeakReference<SignalListener>> receivers = new LinkedList<WeakReference<SignalListener>>();
        Comparable<?> signal;
        
        public Signal(Comparable<?> s){
            signal = s;
        }
        
        /**
         * Live listeners are called in connection order. Cleared references are only noted during
         * this loop and are removed afterwards through an iterator, so the receiver list is not
         * changed while it is being iterated.
         */
        public final void dispatch(Object sender, Object[] data)
        {
            boolean stalesFound=false;
            for(WeakReference<SignalListener> lptr : receivers){

                SignalListener listener = lptr.get();
                if(listener!=null)
                    listener.onSignal(sender, signal, data);
                else
                    stalesFound=true;

            }            
            
            if(stalesFound)
            {
                for( Iterator<WeakReference<SignalListener> > iter = this.receivers.iterator(); iter.hasNext(); )
                {
                    WeakReference<SignalListener> lptr = iter.next();
                    if( lptr.get() == null )
                        iter.remove();
                }
            }
            
        }

        /**
         * Duplicates are detected with equals, and only among listeners that are still alive. The
         * listener is wrapped in a WeakReference, so the caller must keep its own strong reference
         * or it will stop receiving signals.
         */
        public final void addReceiver(SignalListener r)
        {
            boolean addit=true;
            for(WeakReference<SignalListener> lptr : receivers){
                SignalListener listener = lptr.get();
                if(listener!=null && r.equals(listener) ){
                    addit=false;
                    break;
                }
            }
                
            if(addit)
                receivers.add(new WeakReference<SignalListener>(r));
        }
    }

    /** 
    this is the style that is actually on the signals
    */

    public interface SignalListener
    {
        void onSignal(Object sender, Comparable<?> signal, Object[] data);
    }

    /**
     * Passed as sender to every listener; it stays null when the deprecated no-argument
     * constructor is used.
     */
    Object owner;
    
    Map<Comparable<?>, Signal> signals = new TreeMap<Comparable<?>, Signal>();
    
    /**
    create an unowned bus. 
     *
     * @see #SignalBus(Object)
     */
    @Deprecated
    public SignalBus() {
    }

    /**
     * create this signalbus and set "owner" as the owner
     *
     * @param owner sender passed to the listeners of this signalbus
     */
    public SignalBus(Object owner) {
        this.owner = owner;
    }

    public final void emit(Comparable<?> s, Object[] data){
        Signal sig = signals.get(s);
        if(sig==null)
            throw new RuntimeException("Signal "+s+" not found");
        else
            sig.dispatch(this.owner, data);
    }

    public final void register(Comparable<?> s){
        if(signals.containsKey(s))
            throw new RuntimeException("Signal "+s+" already exists");
        else{
            Signal sig = new Signal(s);
            signals.put(s, sig);
        }
    }

    public final void connect(Comparable<?> s, SignalListener listener){
            Signal sig = signals.get(s);
            if(sig==null)
                throw new RuntimeException("Signal "+s+" not found");
            else
                sig.addReceiver(listener);
    }

    /* tries to connect to all signals in the bus

    this is used for "watching" all events on a SignalBus.

    */
    public final void connectAll(SignalListener listener){
        // Only signals registered at the time of the call are covered; names registered later do
        // not reach this listener.
        for(Map.Entry<Comparable<?>,Signal> e : signals.entrySet()){
            e.getValue().addReceiver(listener);
        }
    }

    /**
     * Float and Double values are truncated toward zero, so 2.9f gives 2. Any other type,
     * including null, throws.
     */
    public static int toInt(Object o){
        if( o instanceof Integer )
            return ((Integer)o).intValue();
        else if( o instanceof Float )
            return ((Float)o).intValue();
        else if( o instanceof Double )
            return ((Double)o).intValue();
        else
            throw new RuntimeException("Could not convert object to int "+o);
    }
}
