/*
 * Lets an object that is not a component keep property listeners: the four public methods forward
 * to one shared PropertyChangeSupport, which subclasses also use to send their events.
 */
package com.pelnovia.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * Base for objects that are not components but report property changes to listeners.
 * Subclasses fire events through _eventNotify.
 */
public class BasePropertyChangeReporter {

  /**
   * Built with this as the source, so each event a subclass fires names this object.
   */
  protected final PropertyChangeSupport _eventNotify = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    _eventNotify.addPropertyChangeListener(listener);
  }

  /**
   * A listener added under a name hears only that property's events and must be removed with the
   * named remove method.
   */
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    _eventNotify.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    _eventNotify.removePropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    _eventNotify.removePropertyChangeListener(propertyName, listener);
  }

}
