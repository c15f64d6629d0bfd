/* Stand-in for the maker's host class net.brirodor.gui.widget.FileHandlerRegistry. */
package net.brirodor.gui.widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The handler types the host knows, and the file names each is registered for.
 */
public final class FileHandlerRegistry {

    /** Type for names no other type is registered for. */
    private final FileHandlerType mDefaultType;
    /** Registered types and the names they take. */
    private final Map<FileHandlerType, Predicate<String>> mTypes =
            new LinkedHashMap<FileHandlerType, Predicate<String>>();

    /**
     * Creates a registry.
     *
     * @param pDefaultType Type for names no other type is registered for.
     */
    public FileHandlerRegistry(final FileHandlerType pDefaultType) {
        mDefaultType = pDefaultType;
    }

    /**
     * Registers a type.
     *
     * @param pType Handler type.
     * @param pNames Tells the file names the type is registered for.
     */
    public void register(final FileHandlerType pType, final Predicate<String> pNames) {
        mTypes.put(pType, pNames);
    }

    /**
     * Returns the type registered for a file name.
     *
     * @param pFileName File name.
     * @return The first type registered for the name, else the default type; never <code>null</code>.
     */
    public FileHandlerType getDefaultHandlerType(final String pFileName) {
        for (Map.Entry<FileHandlerType, Predicate<String>> entry : mTypes.entrySet()) {
            if (entry.getValue().test(pFileName)) {
                return entry.getKey();
            }
        }
        return mDefaultType;
    }

    /**
     * Returns all types, the one for the file name first.
     *
     * @param pFileName File name.
     * @return Handler types.
     */
    public List<FileHandlerType> getHandlerTypes(final String pFileName) {
        List<FileHandlerType> types = new ArrayList<FileHandlerType>(mTypes.keySet());
        types.add(mDefaultType);
        FileHandlerType defaultType = getDefaultHandlerType(pFileName);
        types.remove(defaultType);
        types.add(0, defaultType);
        return types;
    }
}
