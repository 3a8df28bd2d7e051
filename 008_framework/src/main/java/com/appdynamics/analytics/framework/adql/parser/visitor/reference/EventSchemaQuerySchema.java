/*
 * Answers schema questions for a query from one EventSchema. Field lookup, name normalization and
 * containment go straight to that schema. Metadata for any value reference comes from the inner
 * visitor, which QuerySchema.getFieldMetadata reaches through visitor(). Field references read the
 * schema, binary expressions combine their operands' types, constants and functions report their
 * own output metadata, and filters are rejected. toCompactedQuerySchema builds a smaller schema of
 * the same event type that holds the requested fields plus their ancestor object fields, adding
 * the ancestors first in shallow-to-deep order.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.addl.EventFieldType;
import com.appdynamics.analytics.framework.addl.EventSchema;
import com.appdynamics.analytics.framework.addl.EventSchemaBuilder;
import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.ReadOnlyFieldMetadata;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FilterReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FunctionReference;
import com.appdynamics.analytics.framework.adql.parser.node.math.BinaryExpressionReference;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.SetMultimap;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntPredicate;

public class EventSchemaQuerySchema extends QuerySchema {

	private final EventSchema eventSchema;
	/**
	 * Built once from the same EventSchema, so metadata lookups and the direct schema methods
	 * always agree.
	 */
	private final EventSchemaQuerySchemaVisitor visitor;

	public EventSchemaQuerySchema(EventSchema eventSchema) {
		this.eventSchema = eventSchema;
		this.visitor = new EventSchemaQuerySchemaVisitor(eventSchema);
	}

	@Override
	public SetMultimap<Integer, FieldMetadata> fieldMetadataByLevel() {
		// An ImmutableSetMultimap keeps one entry per distinct level-and-metadata pair, so a
		// repeated pair appears only once under its level.
		final ImmutableSetMultimap.Builder<Integer, FieldMetadata> builder = ImmutableSetMultimap.builder();
		for (FieldMetadata fieldMetadata : this.eventSchema.getAllFieldMetadata()) {
			builder.put(fieldMetadata.getLevelOfFieldTree(), fieldMetadata);
		}
		return builder.build();
	}

	@Override
	public QuerySchema toCompactedQuerySchema(List<FieldReference> fieldReferenceList) {
		// New EventSchema containing only the given fields and their parents
		final EventSchemaBuilder nonValidatingBuilder = EventSchemaBuilder
				.getNonValidatingBuilder(getEventSchema().getEventType());

		// For an empty list both loops are skipped, and the schema is finished with buildIfEmpty
		// instead of build.
		if (!fieldReferenceList.isEmpty()) {
			// The HashSet drops references that are equal under equals, so each field is added to
			// the builder only once.
			final Set<FieldReference> fieldReferences = new HashSet<>(fieldReferenceList);
			// Add parent fields so the hierarchy is kept
			final Set<QualifiedName> dottedList = generateParentFieldsOrdered(fieldReferences);
			// Ancestors are added as OBJECT fields before any leaf, in the TreeSet's order, so "a"
			// is added before "a.b".
			dottedList.forEach((qualifiedName) -> nonValidatingBuilder.addField(qualifiedName, EventFieldType.OBJECT));
			// The requested fields themselves
			fieldReferences.forEach((fieldReference) -> nonValidatingBuilder.addField(fieldReference.getQualifiedName(),
					this.getFieldType(fieldReference), getFieldMetadata(fieldReference).getCopyOfAttributes()));
			// The leaf types and attributes above were looked up in this original schema, so every
			// reference must resolve here before compaction.
			final EventSchema eventSchema = nonValidatingBuilder.build();
			return new EventSchemaQuerySchema(eventSchema);
		}
		final EventSchema eventSchema = nonValidatingBuilder.buildIfEmpty();
		return new EventSchemaQuerySchema(eventSchema);
	}

	@Override
	public QualifiedName normalizeFieldName(QualifiedName originalFieldName) {
		return eventSchema.normalizeField(originalFieldName);
	}

	@Override
	public boolean containsField(QualifiedName fieldName) {
		return eventSchema.containsField(fieldName);
	}

	@Override
	protected EmptyContextValueReferenceVisitor<ReadOnlyFieldMetadata> visitor() {
		return visitor;
	}

	@Override
	public List<String> allTopLevelFields() {
		final ImmutableList.Builder<String> allFields = ImmutableList.builder();
		for (FieldMetadata fieldMetadata : eventSchema.getAllFieldMetadata()) {
			if (fieldMetadata.getParent() == null) {
				allFields.add(fieldMetadata.getFieldName());
			}
		}
		return allFields.build();
	}

	@Override
	public EventSchema getEventSchema() {
		return eventSchema;
	}

	// Orders names by number of dots, then by name
	private static int descDotCountSort(QualifiedName o1, QualifiedName o2) {
		// Counts the '.' characters in each name as its depth; for example "a.b.c" has two.
		final long o1DotCount = o1.getNameAsString().chars().filter(equalToDot()).count();
		final long o2DotCount = o2.getNameAsString().chars().filter(equalToDot()).count();
		// Fewer dots sort first: "a" (0) against "a.b" (1) gives -1. toIntExact throws
		// ArithmeticException if the difference does not fit in an int.
		final int i = Math.toIntExact(o1DotCount - o2DotCount);
		// Ties are broken by plain string order, and identical names compare as 0, so the TreeSet
		// keeps a shared ancestor only once.
		return i == 0 ? o1.getNameAsString().compareTo(o2.getNameAsString()) : i;
	}

	private static Set<QualifiedName> generateParentFieldsOrdered(Set<FieldReference> fieldReferences) {
		// Sorted so that parents come before their children
		final Set<QualifiedName> dottedList = new TreeSet<>(EventSchemaQuerySchema::descDotCountSort);
		for (FieldReference fieldReference : fieldReferences) {
			QualifiedName qualifiedName = fieldReference.getQualifiedName();
			// Climbs one level at a time until there is no parent left; "x.y.z" adds "x.y" and
			// then "x".
			while (!qualifiedName.parentPath().isEmpty()) {
				dottedList.add(qualifiedName.parentPath());
				qualifiedName = qualifiedName.parentPath();
			}
		}
		return dottedList;
	}

	private static IntPredicate equalToDot() {
		return (ch) -> ch == '.';
	}

	/**
	 * An inner, non-static class, so function lookups can pass the enclosing
	 * EventSchemaQuerySchema.this as the schema.
	 */
	class EventSchemaQuerySchemaVisitor extends EmptyContextValueReferenceVisitor<ReadOnlyFieldMetadata> {
		private final EventSchema eventSchema;

		@Override
		public ReadOnlyFieldMetadata visitFieldReference(FieldReference fieldReference) {
			// An all-field reference is not looked up in the schema; it gets UNKNOWN type under
			// its own field name.
			if (fieldReference.isAllField()) {
				return FieldMetadata.from(fieldReference.getFieldName(), EventFieldType.UNKNOWN);
			}
			return eventSchema.getFieldMetadata(fieldReference.getQualifiedName());
		}

		@Override
		public ReadOnlyFieldMetadata visitFunctionReference(FunctionReference functionReference) {
			return functionReference.getQueryFunction().getOutputFieldMetadata(EventSchemaQuerySchema.this);
		}

		@Override
		public ReadOnlyFieldMetadata visitExpressionReference(BinaryExpressionReference binaryExpressionReference) {
			// Both operands are typed by this same visitor, so nested expressions resolve
			// bottom-up before the output type is chosen.
			final EventFieldType leftType = binaryExpressionReference.getLeft().accept(this).getFieldType();
			final EventFieldType rightType = binaryExpressionReference.getRight().accept(this).getFieldType();
			return FieldMetadata.from(binaryExpressionReference.getDefaultLabel(),
					binaryExpressionReference.getOutputFieldType(leftType, rightType));
		}

		@Override
		public ReadOnlyFieldMetadata visitConstantReference(ConstantReference constantReference) {
			return FieldMetadata.from(constantReference.getDefaultLabel(), constantReference.getOutputFieldType());
		}

		@Override
		public ReadOnlyFieldMetadata visitFilterReference(FilterReference filterReference) {
			// A filter has no output type, so asking for its metadata fails instead of returning a
			// value.
			throw new ADQLIllegalStateException("Can not get output type for filterReference");
		}

		EventSchemaQuerySchemaVisitor(EventSchema eventSchema) {
			this.eventSchema = eventSchema;
		}
	}


}
