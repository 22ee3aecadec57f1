package com.dralatec.traceback.attribution;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FieldDefinitionImpl implements FieldDefinition {

    public static final class FieldDefinitionBuilderImpl implements FieldDefinitionBuilder {
        private FieldDefinitionImpl definition;

        public final FieldDefinitionBuilder addModifiersToExclude(int i) {
            this.definition.modifiersToExclude = i | this.definition.modifiersToExclude;
            return this;
        }

        public final FieldDefinitionBuilder addModifiersToInclude(int i) {
            this.definition.modifiersToInclude = i | this.definition.modifiersToInclude;
            return this;
        }

        public final FieldDefinitionBuilder addTypeToIgnore(Class cls) {
            this.definition.typesToIgnore.add(cls);
            return this;
        }

        public FieldDefinitionBuilderImpl() {
            this.definition = new FieldDefinitionImpl();
        }

        public final FieldDefinition build() {
            return this.definition;
        }

        public final FieldDefinitionBuilder reset() {
            this.definition.resetValues();
            return this;
        }

        public final FieldDefinitionBuilder searchForExactType(boolean z) {
            this.definition.searchForExactType = z;
            return this;
        }

        public final FieldDefinitionBuilder searchInSuperclass(boolean z) {
            this.definition.searchInSuperclass = z;
            this.definition.superLevelLimit = -1;
            return this;
        }

        public final FieldDefinitionBuilder searchInSuperclass(boolean z, int i) {
            this.definition.searchInSuperclass = z;
            this.definition.superLevelLimit = i;
            return this;
        }

        public final FieldDefinitionBuilder setTypeToFind(Class cls) {
            this.definition.typeToFind = cls;
            return this;
        }

        public final FieldDefinitionBuilder skipFields(int i) {
            this.definition.skipFields = i;
            return this;
        }
    }

    Class typeToFind;
    int skipFields;
    boolean searchForExactType;
    int modifiersToInclude;
    int modifiersToExclude;
    boolean searchInSuperclass;
    int superLevelLimit;
    private ArrayList typesToIgnore;

    FieldDefinitionImpl() {
        this.typesToIgnore = new ArrayList();
        resetValues();
    }

    final void resetValues() {
        this.typeToFind = null;
        this.skipFields = 0;
        this.searchForExactType = true;
        this.modifiersToInclude = 0;
        this.modifiersToExclude = 0;
        this.searchInSuperclass = false;
        this.superLevelLimit = 0;
        this.typesToIgnore.clear();
    }

    public final int getModifiersToExclude() {
        return this.modifiersToExclude;
    }

    public final int getModifiersToInclude() {
        return this.modifiersToInclude;
    }

    public final int getSkipFields() {
        return this.skipFields;
    }

    public final int getSuperLevelLimit() {
        return this.superLevelLimit;
    }

    public final Class getTypeToFind() {
        return this.typeToFind;
    }

    public final List<Class> getTypesToIgnore() {
        return this.typesToIgnore;
    }

    public final boolean shouldSearchForExactType() {
        return this.searchForExactType;
    }

    public final boolean shouldSearchInSuperclass() {
        return this.searchInSuperclass;
    }
}
