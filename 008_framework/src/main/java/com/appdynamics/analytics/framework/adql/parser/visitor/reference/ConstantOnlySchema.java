/*
 * A singleton query schema that has no fields and is backed by the null event schema. Field names
 * pass through normalization unchanged. Any call that lists fields, reads field metadata or checks
 * for a field throws ADQLIllegalStateException.
 */
package com.appdynamics.analytics.framework.adql.parser.visitor.reference;

import com.appdynamics.analytics.framework.addl.FieldMetadata;
import com.appdynamics.analytics.framework.addl.NullEventSchema;
import com.appdynamics.analytics.framework.adql.parser.node.ADQLIllegalStateException;
import com.appdynamics.analytics.framework.adql.parser.node.QualifiedName;
import com.google.common.collect.SetMultimap;

import java.util.List;

public class ConstantOnlySchema extends EventSchemaQuerySchema
{
	private static final String EXCEPTION_MESSAGE = "Constant only schema does not have fields";

	private static final ConstantOnlySchema INSTANCE = new ConstantOnlySchema();

	private ConstantOnlySchema()
	{
		super(NullEventSchema.instance());
	}

	/**
	 * Normalization is the identity, so a name is returned as given without any schema lookup.
	 */
	@Override
	public QualifiedName normalizeFieldName(QualifiedName originalFieldName)
	{
		return originalFieldName;
	}

	public static ConstantOnlySchema instance()
	{
		return INSTANCE;
	}

	@Override
	public List<String> allTopLevelFields()
	{
		throw new ADQLIllegalStateException(EXCEPTION_MESSAGE);
	}

	@Override
	public SetMultimap<Integer, FieldMetadata> fieldMetadataByLevel()
	{
		throw new ADQLIllegalStateException(EXCEPTION_MESSAGE);
	}

	/**
	 * Even a membership test throws instead of returning false, so callers cannot treat a field as
	 * merely absent.
	 */
	@Override
	public boolean containsField(QualifiedName fieldName)
	{
		throw new ADQLIllegalStateException(EXCEPTION_MESSAGE);
	}

}
