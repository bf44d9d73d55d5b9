/*
 * Serializable, immutable dictionary data: DictGroup holds only a name, while its static nested
 * classes carry entries. Dict is the full entry with id, module, key, value, description, flags
 * and level; NoLoginDict keeps only key and value. Being static, the nested classes hold no
 * reference to a DictGroup and can be serialized on their own.
 */
package com.obreren.ai.app.data.entity;

import java.io.Serializable;

public class DictGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    public final String name;

    public DictGroup(String name) {
        this.name = name;
    }

    public static class Dict implements Serializable {

        private static final long serialVersionUID = 1L;

        public final Long id;
        public final String moduleName;
        public final String dictKey;
        public final String dictValue;
        public final String description;
        /**
         * Boxed so they can hold null, as the short constructor sets them; unbox only after a
         * check.
         */
        public final Boolean isUse;
        public final Boolean isCustom;
        public final Integer level;

        public Dict(Long id,
                    String moduleName,
                    String dictKey,
                    String dictValue,
                    String description,
                    Boolean isUse,
                    Boolean isCustom,
                    Integer level) {
            this.id = id;
            this.moduleName = moduleName;
            this.dictKey = dictKey;
            this.dictValue = dictValue;
            this.description = description;
            this.isUse = isUse;
            this.isCustom = isCustom;
            this.level = level;
        }

        /**
         * Builds an entry from module, key and value alone; id, description, isUse, isCustom and
         * level are all null.
         */
        public Dict(
                String moduleName,
                String dictKey,
                String dictValue) {
            this.id = null;
            this.moduleName = moduleName;
            this.dictKey = dictKey;
            this.dictValue = dictValue;
            this.description = null;
            this.isUse = null;
            this.isCustom = null;
            this.level = null;
        }
    }

    public static class NoLoginDict implements Serializable {

        private static final long serialVersionUID = 1L;

        public final String dictKey;
        public final String dictValue;

        public NoLoginDict(String dictKey, String dictValue) {
            this.dictKey = dictKey;
            this.dictValue = dictValue;
        }
    }
}
