package com.dralatec.traceback;

public interface FieldDefinitionBuilder {
    FieldDefinitionBuilder addModifiersToExclude(int modifiers);

    FieldDefinitionBuilder addModifiersToInclude(int modifiers);

    FieldDefinitionBuilder addTypeToIgnore(Class type);

    FieldDefinition build();

    FieldDefinitionBuilder reset();

    FieldDefinitionBuilder searchForExactType(boolean exact);

    FieldDefinitionBuilder searchInSuperclass(boolean search);

    FieldDefinitionBuilder searchInSuperclass(boolean search, int levelLimit);

    FieldDefinitionBuilder setTypeToFind(Class type);

    FieldDefinitionBuilder skipFields(int count);
}
