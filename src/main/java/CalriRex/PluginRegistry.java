/*
 * Finds extension classes by scanning directories and jars and files each one into one of four
 * tables, chosen by the first base class it is assignable to; a fifth table holds connectors found
 * in jars. loadExtensionsFrom is the entry point: it either scans, or reuses tables already stored
 * as application context attributes, or scans and then stores its own tables there. scanDirectory
 * recurses into subdirectories, hands matching jars to scanJar and class files to loadClass, and
 * loadClass passes each loaded non-interface class to registerClass. The getters then look entries
 * up by key.
 */
package CalriRex;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

class PluginRegistry {
    public static final String binDirKey = "bin_dir";
    public static final String rootDirKey = "root_dir";
    /**
     * Attribute names under which the five tables are shared through the application context.
     */
    public static final String operationsKey = "RSSBUS_OPERATIONS";
    public static final String formattersKey = "RSSBUS_FORMATTERS";
    public static final String itemFormattersKey = "RSSBUS_ITEM_FORMATTERS";
    public static final String feedFormattersKey = "RSSBUS_FEED_FORMATTERS";
    public static final String connectorsKey = "RSSBUS_CONNECTORS";
    /**
     * Each of the four extension tables maps both the lower-cased short name and the lower-cased
     * full name to the same ExtensionInfo. If the two keys differ, the entry appears twice in the
     * array built by toArray.
     */
    private Hashtable operations = new Hashtable();
    private Hashtable formatters = new Hashtable();
    private Hashtable itemFormatters = new Hashtable();
    private Hashtable feedFormatters = new Hashtable();
    /**
     * Connector keys come from ConnectorInfo.getName and are not lower-cased.
     */
    private Hashtable connectors = new Hashtable();

    public PluginRegistry() {
    }

    public void loadExtensions(RequestContext caller) {
        // Passing false means this never scans; it only adopts tables from the context or stores
        // this instance's current tables there.
        this.loadExtensionsFrom(caller, false);
    }

    /**
     * With no application context, tables stay local and are filled only if findClasses is set. If
     * the context already holds the operations table, all five tables are taken from it and
     * nothing is scanned. Otherwise WEB-INF is scanned and the tables are published, even when
     * empty, so the first call decides for later ones.
     */
    public void loadExtensionsFrom(RequestContext caller, boolean findClasses) {
        AppContext appContext = (AppContext) Platform.getApplicationContext();
        if (appContext == null) {
            if (findClasses) {
                // With no application context, the scan covers the parent directory of the
                // location this class was loaded from, then the caller's bin directory, both
                // starting with an empty package prefix.
                this.scanPackage((new File(this.getClass()
                                .getProtectionDomain().getCodeSource()
                                .getLocation().getFile())).getParent(), "");
                this.scanPackage(caller.getSettings().binDir, "");
            }
        } else if (appContext.getAttribute(operationsKey) != null) {
            this.operations = (Hashtable) appContext.getAttribute(operationsKey);
            this.formatters = (Hashtable) appContext.getAttribute(formattersKey);
            this.itemFormatters = (Hashtable) appContext
                    .getAttribute(itemFormattersKey);
            this.feedFormatters = (Hashtable) appContext
                    .getAttribute(feedFormattersKey);
            this.connectors = (Hashtable) appContext.getAttribute(connectorsKey);
        } else {
            String webInf = PathUtil.combine(caller.getSettings().rootDir, "WEB-INF");
            if (findClasses) {
                this.scanPackage(PathUtil.combine(webInf, "lib"), "");
                this.scanPackage(PathUtil.combine(webInf, "classes"), "");
            }

            // The stored tables are this instance's own Hashtables, so every later instance that
            // adopts them shares them, and any later registration changes them for all of those
            // instances.
            appContext.setAttribute(operationsKey, this.operations);
            appContext.setAttribute(formattersKey, this.formatters);
            appContext.setAttribute(itemFormattersKey, this.itemFormatters);
            appContext.setAttribute(feedFormattersKey, this.feedFormatters);
            appContext.setAttribute(connectorsKey, this.connectors);
        }
    }

    public static String getLibPath(RequestContext caller, String fileName) {
        // Builds rootDir/WEB-INF/lib/fileName and returns its absolute path without checking that
        // the file exists.
        String libDir = PathUtil.combine(caller.getSettings().rootDir, "WEB-INF");
        libDir = PathUtil.combine(libDir, "lib");
        File libFile = new File(libDir, fileName);
        return libFile.getAbsolutePath();
    }

    public synchronized ExtensionInfo getOperation(String name) {
        // Exact key lookup. Operation and formatter keys are stored lower-cased, so a mixed-case
        // name finds nothing; null means not registered.
        return (ExtensionInfo) this.operations.get(name);
    }

    public synchronized ExtensionInfo getFormatter(String name) {
        return (ExtensionInfo) this.formatters.get(name);
    }

    public synchronized ExtensionInfo getItemFormatter(String name) {
        return (ExtensionInfo) this.itemFormatters.get(name);
    }

    public synchronized ExtensionInfo getFeedFormatter(String name) {
        return (ExtensionInfo) this.feedFormatters.get(name);
    }

    public synchronized ConnectorInfo getConnector(String name) {
        return (ConnectorInfo) this.connectors.get(name);
    }

    public ExtensionInfo[] getOperations() {
        return this.toArray(this.operations);
    }

    public ExtensionInfo[] getFormatters() {
        return this.toArray(this.formatters);
    }

    public ExtensionInfo[] getItemFormatters() {
        return this.toArray(this.itemFormatters);
    }

    public ExtensionInfo[] getFeedFormatters() {
        return this.toArray(this.feedFormatters);
    }

    public synchronized ConnectorInfo[] getConnectors() {
        // Collects the connectors in the Hashtable's enumeration order, one array element per key.
        ConnectorInfo[] ret = new ConnectorInfo[this.connectors.size()];
        int i = 0;
        Enumeration elements = this.connectors.elements();

        while (elements.hasMoreElements()) {
            ret[i] = (ConnectorInfo) elements.nextElement();
            ++i;
        }

        return ret;
    }

    public void scanPackage(String packageBase, String packageName) {
        this.scanDirectory(new File(packageBase), packageName);
    }

    public void scanDirectory(File base, String packageName) {
        // listFiles returns null when base is not a readable directory, and the scan then ends
        // quietly.
        File[] files = base.listFiles();
        if (files == null) {
            return;
        }

        for (int fdx = 0; fdx < files.length; ++fdx) {
            String name;
            // A subdirectory extends the dotted package name, for example folder "b" inside
            // package "a" gives "a.b". It also still reaches the name checks below.
            if (files[fdx].isDirectory()) {
                if (packageName.length() > 0) {
                    name = packageName + "." + files[fdx].getName();
                } else {
                    name = files[fdx].getName();
                }

                this.scanDirectory(files[fdx], name);
            }

            name = files[fdx].getName().toLowerCase();
            // Only jars whose lower-cased file name starts with "rssbus" are opened; all other
            // jars are skipped.
            if (name.endsWith(".jar") && name.startsWith("rssbus")) {
                this.scanJar(files[fdx]);
            } else if (name.endsWith(".class")) {
                // The original-case file name is used here, and the six characters of ".class" are
                // removed to form the class name.
                name = files[fdx].getName();
                this.loadClass(
                        packageName + "."
                                + name.substring(0, name.length() - 6), "");
            }
        }

    }

    public void scanJar(File jarFile) {
        // try-with-resources closes the jar even when an entry fails.
        try (JarFile jar = new JarFile(jarFile.getAbsolutePath())) {
            int count = 0;
            Enumeration entries = jar.entries();

            while (entries.hasMoreElements()) {
                // A jar entry path becomes a class name by swapping slashes for dots, for example
                // "a/b/Foo.class" turns into "a.b.Foo" once the suffix is removed.
                String descriptor = ((ZipEntry) entries.nextElement()).getName()
                        .replace('/', '.');
                if (descriptor.endsWith(".class")) {
                    descriptor = descriptor.substring(0, descriptor.length()
                            - ".class".length());
                    // loadClass has already filed the class in its matching table. A class is also
                    // recorded as a connector only when it was filed as an operation and is not
                    // ConnectorBase itself.
                    if (this.loadClass(descriptor, jarFile.getName()) == OperationBase.class
                            && !Class.forName(descriptor).equals(ConnectorBase.class)) {
                        descriptor = ConnectorInfo.toConnectorName(descriptor);
                        // The first jar that yields a connector name keeps it; the same name from
                        // later jars is ignored.
                        if (!this.connectors.containsKey(descriptor)) {
                            this.registerConnector(descriptor, jarFile);
                        }
                    }
                }
            }
        } catch (Throwable ignored) {
            ;
        }

    }

    public Class loadClass(String className, String origin) {
        try {
            // Class.forName with one argument also initializes the class, so its static
            // initializers run during scanning. Interfaces are skipped, but abstract classes are
            // not.
            Class loaded = Class.forName(className);
            return loaded.isInterface() ? null : this.registerClass(loaded, origin);
        } catch (Throwable ignored) {
            // Every failure, including linkage errors, is swallowed and reported only as a null
            // result.
            return null;
        }
    }

    public Class registerClass(Class aClass, String origin) {
        Class ret = null;
        Class operationClass = OperationBase.class;
        Class formatterClass = FormatterBase.class;
        Class itemFormatterClass = ItemFormatterBase.class;
        Class feedFormatterClass = FeedFormatterBase.class;
        // Base classes are checked in this fixed order and only the first match registers the
        // class, so a class assignable to several bases lands only in the earliest table. A class
        // matching none returns null and is not registered.
        if (operationClass.isAssignableFrom(aClass)) {
            this.registerOperation(aClass, origin);
            ret = operationClass;
        } else if (formatterClass.isAssignableFrom(aClass)) {
            this.registerFormatter(aClass, origin);
            ret = formatterClass;
        } else if (itemFormatterClass.isAssignableFrom(aClass)) {
            this.registerItemFormatter(aClass, origin);
            ret = itemFormatterClass;
        } else if (feedFormatterClass.isAssignableFrom(aClass)) {
            this.registerFeedFormatter(aClass, origin);
            ret = feedFormatterClass;
        }

        return ret;
    }

    private synchronized void registerOperation(Class operationClass,
            String origin) {
        ExtensionInfo entry = new ExtensionInfo(operationClass, origin, 1);
        // Both keys are written, for example short "Foo" and full "a.b.Foo" give the keys "foo"
        // and "a.b.foo". A later class with the same key replaces the earlier entry.
        this.operations.put(entry.getName().toLowerCase(), entry);
        this.operations.put(entry.getFullName().toLowerCase(), entry);
    }

    private synchronized void registerFormatter(Class formatterClass,
            String origin) {
        ExtensionInfo entry = new ExtensionInfo(formatterClass, origin, ExtensionInfo.FORMATTER);
        this.formatters.put(entry.getName().toLowerCase(), entry);
        this.formatters.put(entry.getFullName().toLowerCase(), entry);
    }

    private synchronized void registerItemFormatter(Class formatterClass,
            String origin) {
        ExtensionInfo entry = new ExtensionInfo(formatterClass, origin, 3);
        this.itemFormatters.put(entry.getName().toLowerCase(), entry);
        this.itemFormatters.put(entry.getFullName().toLowerCase(), entry);
    }

    private synchronized void registerFeedFormatter(Class formatterClass,
            String origin) {
        ExtensionInfo entry = new ExtensionInfo(formatterClass, origin, 4);
        this.feedFormatters.put(entry.getName().toLowerCase(), entry);
        this.feedFormatters.put(entry.getFullName().toLowerCase(), entry);
    }

    private synchronized void registerConnector(String className, File file) {
        ConnectorInfo entry = new ConnectorInfo(className, file);
        // Here put replaces any existing entry, but scanJar checks the key first, so the first
        // connector registered under a name keeps it.
        this.connectors.put(entry.getName(), entry);
    }

    /**
     * Locks this registry, not the table, while copying its values into an array sized from
     * source.size().
     */
    private synchronized ExtensionInfo[] toArray(Hashtable source) {
        ExtensionInfo[] ret = new ExtensionInfo[source.size()];
        int i = 0;
        Enumeration elements = source.elements();

        while (elements.hasMoreElements()) {
            ret[i] = (ExtensionInfo) elements.nextElement();
            ++i;
        }

        return ret;
    }
}
