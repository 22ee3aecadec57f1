package com.dralatec.traceback;

import java.util.List;

/**
 * What a field search looks for; FieldDefinitionImpl holds it.
 */
public interface FieldDefinition {
    int getSkipFields();

    boolean shouldSearchInSuperclass();

    int getSuperLevelLimit();

    int getModifiersToInclude();

    int getModifiersToExclude();

    List<Class> getTypesToIgnore();

    boolean shouldSearchForExactType();

    Class getTypeToFind();
}
