/*
 * Builds ToIntHashtable instances through one pluggable factory shared by the whole program. A
 * caller must first register a concrete subclass with setToIntHashtableFactoryImpl. The first
 * createNewHashtable call then creates one instance of that class, and every later call passes
 * through to that instance's create methods. The registered class and the cached instance are
 * static state guarded by class-level synchronization.
 */
package com.belviren.client.core.util;

public abstract class ToIntHashtableFactory {

    private static ToIntHashtableFactory instance = null;
    private static Class ImplClass = null;

    public static synchronized void setToIntHashtableFactoryImpl(Class clazz) {
        if (clazz == null) {
            throw new RuntimeException("ToIntHashtableFactory clazz null");
        }

        if (!ToIntHashtableFactory.class.isAssignableFrom(clazz)) {
            throw new RuntimeException("ToIntHashtableFactory invalid impl: " + clazz);
        } else {
            // Registering a different class after the first createNewHashtable call has no effect,
            // because getInstance keeps returning the instance it already cached.
            ImplClass = clazz;
        }
    }

    private static synchronized ToIntHashtableFactory getInstance() {
        //-- Create the factory from the configured implementation class if not already created -//
        if (instance == null) {
            if (ImplClass == null) {
                throw new RuntimeException("ToIntHashtableFactory implementation class is not set");
            }
            try {
                // The registered class needs an accessible no-argument constructor. On failure
                // instance stays null, so the next call tries again.
                instance = (ToIntHashtableFactory) ImplClass.newInstance();
            } catch (InstantiationException ex) {
                ex.printStackTrace();
                throw new RuntimeException("ToIntHashtableFactory InstantiationException: " + ex);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
                throw new RuntimeException("ToIntHashtableFactory IllegalAccessException: " + ex);
            }
        }
        return instance;
    }

    ///////////////////////////////////
    //  Public Static Methods /////////
    ///////////////////////////////////

    public static ToIntHashtable createNewHashtable() {
        return getInstance().create();
    }

    public static ToIntHashtable createNewHashtable(int capacity) {
        return getInstance().create(capacity);
    }

    ///////////////////////////////////
    //  Abstract Methods /////////////
    ///////////////////////////////////

    public abstract ToIntHashtable create();

    public abstract ToIntHashtable create(int capacity);


}
