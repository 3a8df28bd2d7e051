/*
 * Enum that picks, by its constant, the pair of validators a schema change is checked with.
 * DISABLED returns the shared no-op validators, which accept every change. ENABLED returns ADDL
 * validators that check names, field hierarchy and field existence. Callers choose a constant and
 * then ask it for both validators.
 */
package com.appdynamics.analytics.framework.addl.changevalidator;

import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.ADDLFieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.FieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.fieldmetadatatreechangevalidator.NoOpFieldMetadataTreeChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.ADDLSchemaChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.NoOpSchemaChangeValidator;
import com.appdynamics.analytics.framework.addl.changevalidator.schemachangevalidator.SchemaChangeValidator;
import com.appdynamics.analytics.framework.addl.policies.FieldHierarchyPolicy;

public enum EventValidatorSupplier {
    DISABLED {
        @Override
        public SchemaChangeValidator getSchemaChangeValidator(final FieldHierarchyPolicy fieldHierarchyPolicy) {
            // The policy argument is ignored, and the same shared instance comes back on every
            // call.
            return NoOpSchemaChangeValidator.of();
        }

        @Override
        public FieldMetadataTreeChangeValidator getFieldMetadataTreeChangeValidator() {
            return NoOpFieldMetadataTreeChangeValidator.of();
        }
    },
    ENABLED {
        @Override
        public SchemaChangeValidator getSchemaChangeValidator(final FieldHierarchyPolicy fieldHierarchyPolicy) {
            // A new instance is built on each call through the public constructor, so names are
            // checked under the strict naming policy.
            return new ADDLSchemaChangeValidator(fieldHierarchyPolicy);
        }

        @Override
        public FieldMetadataTreeChangeValidator getFieldMetadataTreeChangeValidator() {
            return ADDLFieldMetadataTreeChangeValidator.of();
        }
    };

    /**
     * Each constant supplies its own body for this method.
     */
    public abstract SchemaChangeValidator getSchemaChangeValidator(FieldHierarchyPolicy fieldHierarchyPolicy);

    public abstract FieldMetadataTreeChangeValidator getFieldMetadataTreeChangeValidator();
}
