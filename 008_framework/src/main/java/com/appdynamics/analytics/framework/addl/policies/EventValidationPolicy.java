/*
 * Maps an on/off validation setting to the pair of validators run when a schema or a field
 * metadata tree changes. DISABLED hands out no-op validators for both, while ENABLED hands out the
 * ADDL validators. Callers pick a constant and ask it for each validator through the two abstract
 * factory methods, so each new constant must override both.
 */
package com.appdynamics.analytics.framework.addl.policies;

import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.ADDLFieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.FieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.NoOpFieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.ADDLSchemaChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.NoOpSchemaChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.SchemaChangeValidator;

public enum EventValidationPolicy {
    DISABLED {
        @Override
        public SchemaChangeValidator getSchemaChangeValidator(FieldHierarchyPolicy fieldHierarchyPolicy, NamingPolicy namingPolicy) {
            // Both policy arguments are ignored, so hierarchy and naming settings have no effect
            // while validation is disabled.
            return NoOpSchemaChangeValidator.of();
        }

        @Override
        public FieldMetadataTreeChangeValidator getFieldMetadataTreeChangeValidator() {
            return NoOpFieldMetadataTreeChangeValidator.of();
        }
    },
    ENABLED {
        @Override
        public SchemaChangeValidator getSchemaChangeValidator(FieldHierarchyPolicy fieldHierarchyPolicy, NamingPolicy namingPolicy) {
            // The policies reach validation only through this schema validator; the tree validator
            // factory takes no arguments, so it cannot depend on them.
            return ADDLSchemaChangeValidator.of(fieldHierarchyPolicy, namingPolicy);
        }

        @Override
        public FieldMetadataTreeChangeValidator getFieldMetadataTreeChangeValidator() {
            return ADDLFieldMetadataTreeChangeValidator.of();
        }
    };

    abstract public SchemaChangeValidator getSchemaChangeValidator(FieldHierarchyPolicy fieldHierarchyPolicy, NamingPolicy namingPolicy);

    abstract public FieldMetadataTreeChangeValidator getFieldMetadataTreeChangeValidator();
}
