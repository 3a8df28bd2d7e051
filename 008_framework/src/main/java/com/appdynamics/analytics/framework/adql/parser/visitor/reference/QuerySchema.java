/*
 * Abstract schema used while analyzing a query. Subclasses supply field lookup, compaction,
 * top-level field names and a metadata visitor. The concrete methods here derive a reference's
 * metadata, type, full-text flag and nested path by sending the reference through that visitor or
 * through a NestedPathVisitor. getFieldType and isFieldAnalyzed both go through getFieldMetadata,
 * so they share its exception translation.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchema;
import com.appdynamics.analytics.framework.addl.FieldAttribute;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.addl.exception.ADDLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.function.QueryFunction;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.ValueReference;
import com.google.common.collect.SetMultimap;

import java.util.List;

import javax.annotation.Nullable;

import lombok.EqualsAndHashCode;

@EqualsAndHashCode
public abstract class QuerySchema {

	/**
	 * Each subclass supplies the visitor that turns a value reference into its field metadata.
	 */
	protected abstract EmptyContextValueReferenceVisitor<ReadOnlyFieldMetadata> visitor();

	public abstract SetMultimap<Integer, FieldMetadata> fieldMetadataByLevel();

	public EventFieldType getFieldType(ValueReference valueReference) {
		final ReadOnlyFieldMetadata result = getFieldMetadata(valueReference);
		return result.getFieldType();
	}

	public ReadOnlyFieldMetadata getFieldMetadata(ValueReference valueReference) {
		try {
			// Any ADDLIllegalStateException raised during the lookup is rethrown as an
			// ADQLIllegalStateException; only its message is carried over.
			return valueReference.accept(visitor());
		} catch (ADDLIllegalStateException e) {
			throw new ADQLIllegalStateException(e.getMessage());
		}
	}

	public ReadOnlyFieldMetadata getFieldMetadata(QueryFunction queryFunction) {
		// Wraps the function in a FunctionReference, so it follows the same visitor path as any
		// other reference.
		return getFieldMetadata(new FunctionReference(queryFunction));
	}

	public boolean isFieldAnalyzed(ValueReference field) {
		ReadOnlyFieldMetadata fieldMetadata = getFieldMetadata(field);
		// A field counts as analyzed only when its FULLTEXT attribute is true.
		return fieldMetadata.attributeIsTrue(FieldAttribute.FULLTEXT);
	}

	/**
	 * Returns the longest nested path of the given value reference.
	 *
	 * @param valueReference The reference to inspect for longest path.
	 * @return The longest nested path as a string or null if a path is not "valid" for the value
	 * reference.
	 */
	@Nullable
	public String getLongestPath(ValueReference valueReference) {
		// A new visitor bound to this schema is created on every call.
		return valueReference.accept(new NestedPathVisitor(this));
	}

	public abstract QuerySchema toCompactedQuerySchema(List<FieldReference> fieldReferenceList);

	public abstract List<String> allTopLevelFields();

	public abstract QualifiedName normalizeFieldName(QualifiedName originalFieldName);

	public abstract boolean containsField(QualifiedName fieldName);

	public abstract EventSchema getEventSchema();
}
