/*
 * Describes one configuration parameter: its name, description, required flag, default value and
 * an optional value provider class name. getProvidedValue loads the provider class by name on
 * every call, creates an instance through its no-argument constructor and invokes its declared
 * getValue method, returning the result as a string. Each reflection failure is wrapped in
 * ValueProviderException, so callers handle one checked exception type.
 */
package com.vmware.dbconfig.connection.impl.configdata.impl;

import com.vmware.dbconfig.connection.exceptions.ValueProviderException;
import com.vmware.dbconfig.connection.impl.configdata.ConfigParameter;
import com.vmware.dbconfig.utilities.Utilities;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

public class ConfigParameterImpl implements ConfigParameter {

    private final String name;
    private final String description;
    private final boolean required;
    private final String defaultValue;
    private final String valueProviderClass;

    public ConfigParameterImpl(final String name, final String description, final boolean required,
            final String defaultValue, final String valueProviderClass) {
        if (Utilities.isEmptyString(name)) {
            throw new IllegalArgumentException("Argument 'name' is null or empty string.");
        }

        this.name = name;
        this.description = description;
        this.required = required;
        this.defaultValue = defaultValue;
        this.valueProviderClass = valueProviderClass;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public boolean isRequired() {
        return this.required;
    }

    @Override
    public String getDefaultValue() {
        return this.defaultValue;
    }

    @Override
    public String getProvidedValue() throws ValueProviderException {
        // With no provider configured there is no provided value, so a null or empty class name
        // returns null without any reflection.
        if (Utilities.isEmptyString(this.valueProviderClass)) {
            return null;
        }
        String result = null;

        try {
            Class<?> c = null;

            c = Class.forName(this.valueProviderClass);

            // getDeclaredMethod finds only a no-argument getValue declared directly in the class,
            // not one inherited from a superclass.
            final Method m = c.getDeclaredMethod("getValue");
            // Class.newInstance needs an accessible no-argument constructor; a fresh instance is
            // made on each call, so no provider state survives between calls.
            final Object instance = c.newInstance();
            // Objects.toString keeps a null result as null and turns any other object into its
            // toString.
            result = Objects.toString(m.invoke(instance), null);
        } catch (final ClassNotFoundException e) {
            throw new ValueProviderException("Class '" + this.valueProviderClass + "' not found.");
        } catch (final SecurityException e) {
            throw new ValueProviderException(e);
        } catch (final NoSuchMethodException e) {
            throw new ValueProviderException("Class '" + this.valueProviderClass
                    + "' must implement ParameterValueProvider interface.");
        } catch (final InstantiationException e) {
            throw new ValueProviderException(e);
        } catch (final IllegalAccessException e) {
            throw new ValueProviderException(e);
        } catch (final IllegalArgumentException e) {
            throw new ValueProviderException(e);
        } catch (final InvocationTargetException e) {
            // Raised when getValue itself throws; the provider's exception is carried as the
            // cause.
            throw new ValueProviderException(e);
        }
        return result;
    }

    @Override
    public String getDescription() {
        return this.description;
    }
}
