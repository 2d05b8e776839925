/*
 * A FIFO queue over a LinkedList. enqueue and dequeue hold the object's lock and call notifyAll,
 * which wakes threads waiting on this monitor.
 */
package org.zennoza.util;

import java.util.LinkedList;

public class Queue {
    
    LinkedList _list = new LinkedList(); 

    public void show() {
        for (int i=0; i<_list.size(); i++)
            System.out.print(_list.get(i) + " ");
        System.out.println("");
    }     
    
    public boolean isEmpty() {
        return _list.isEmpty();
    }  

    public synchronized void enqueue(Object o) { 
        _list.addLast(o);
        notifyAll();
    }
    
    public boolean contains(Object o) {
        return _list.contains(o);
    }
    
    public synchronized Object dequeue() {       
        // On an empty list getFirst throws NoSuchElementException, and nothing here waits for an
        // element.
        Object o = _list.getFirst();
        _list.removeFirst();
        notifyAll();
        return o;
    }
   
}
