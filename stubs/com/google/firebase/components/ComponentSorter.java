// Stand-in for the library's component ordering (ComponentSorter), which the registry does not serve.
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Orders components by depth-first search: each component's providers are added to the result
 * before it, and a path list holds the current chain so that a repeated component throws.
 */
final class ComponentSorter {
    private ComponentSorter() {
    }

    /**
     * Orders the components so each comes after the providers of the interfaces it depends on.
     * Interfaces nobody provides are skipped; a cycle throws DependencyCycleException.
     */
    static List<Component<?>> sorted(List<Component<?>> components) {
        Map<Class<?>, List<Component<?>>> providers = new HashMap<>();
        for (Component<?> component : components) {
            for (Class<?> cls : component.getProvidedInterfaces()) {
                providers.computeIfAbsent(cls, k -> new ArrayList<>()).add(component);
            }
        }
        List<Component<?>> result = new ArrayList<>();
        Set<Component<?>> done = new HashSet<>();
        List<Component<?>> path = new ArrayList<>();
        for (Component<?> component : components) {
            visit(component, providers, done, path, result);
        }
        return result;
    }

    private static void visit(Component<?> component, Map<Class<?>, List<Component<?>>> providers,
                              Set<Component<?>> done, List<Component<?>> path, List<Component<?>> result) {
        if (done.contains(component)) {
            return;
        }
        int start = path.indexOf(component);
        if (start >= 0) {
            throw new DependencyCycleException(new ArrayList<>(path.subList(start, path.size())));
        }
        path.add(component);
        for (Dependency dependency : component.getDependencies()) {
            for (Component<?> provider : providers.getOrDefault(dependency.getInterface(), Collections.emptyList())) {
                visit(provider, providers, done, path, result);
            }
        }
        path.remove(path.size() - 1);
        done.add(component);
        result.add(component);
    }
}
