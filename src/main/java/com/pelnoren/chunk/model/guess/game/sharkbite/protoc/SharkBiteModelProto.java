package com.pelnoren.chunk.model.guess.game.sharkbite.protoc;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageOrBuilder;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class SharkBiteModelProto {
    private static Descriptors.FileDescriptor descriptor = Descriptors.FileDescriptor.internalBuildGeneratedFileFrom(new String[]{"\n\u0017SharkBiteModelBuf.proto\u0012\u0012com.haochang.party\"[\n\fSharkBiteMsg\u0012\n\n\u0002no\u0018\u0001 \u0001(\r\u0012\u000b\n\u0003uid\u0018\u0002 \u0001(\r\u0012&\n\u0002mm\u0018\u0003 \u0001(\u000b2\u001a.com.haochang.party.Matrix\u0012\n\n\u0002sp\u0018\u0004 \u0003(\r\"\u00d8\u0001\n\u0006Matrix\u0012\u000b\n\u0003m00\u0018\u0001 \u0001(\u0002\u0012\u000b\n\u0003m01\u0018\u0002 \u0001(\u0002\u0012\u000b\n\u0003m02\u0018\u0003 \u0001(\u0002\u0012\u000b\n\u0003m03\u0018\u0004 \u0001(\u0002\u0012\u000b\n\u0003m10\u0018\u0005 \u0001(\u0002\u0012\u000b\n\u0003m11\u0018\u0006 \u0001(\u0002\u0012\u000b\n\u0003m12\u0018\u0007 \u0001(\u0002\u0012\u000b\n\u0003m13\u0018\b \u0001(\u0002\u0012\u000b\n\u0003m20\u0018\t \u0001(\u0002\u0012\u000b\n\u0003m21\u0018\n \u0001(\u0002\u0012\u000b\n\u0003m22\u0018\u000b \u0001(\u0002\u0012\u000b\n\u0003m23\u0018\f \u0001(\u0002\u0012\u000b\n\u0003m30\u0018\r \u0001(\u0002\u0012\u000b\n\u0003m31\u0018\u000e \u0001(\u0002\u0012\u000b\n\u0003m32\u0018\u000f \u0001(\u0002\u0012\u000b\n\u0003m33\u0018\u0010 \u0001(\u0002B+\n\u0012com.haochang.chunkB\u0013SharkBiteModelProtoP\0b\u0006proto3"}, new Descriptors.FileDescriptor[0]);
    private static final Descriptors.Descriptor internal_static_com_pelnoren_party_SharkBiteMsg_descriptor = (Descriptors.Descriptor) getDescriptor().getMessageTypes().get(0);
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_SharkBiteMsg_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_SharkBiteMsg_descriptor, new String[]{"No", "Uid", "Mm", "Sp"});
    private static final Descriptors.Descriptor internal_static_com_pelnoren_party_Matrix_descriptor = ((Descriptors.Descriptor) getDescriptor().getMessageTypes().get(1));
    private static final GeneratedMessageV3.FieldAccessorTable internal_static_com_pelnoren_party_Matrix_fieldAccessorTable = new GeneratedMessageV3.FieldAccessorTable(internal_static_com_pelnoren_party_Matrix_descriptor, new String[]{"M00", "M01", "M02", "M03", "M10", "M11", "M12", "M13", "M20", "M21", "M22", "M23", "M30", "M31", "M32", "M33"});

    private SharkBiteModelProto() {
    }

    public static void registerAllExtensions(ExtensionRegistry registry) {
        registerAllExtensions((ExtensionRegistryLite) registry);
    }

    public static Descriptors.FileDescriptor getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(ExtensionRegistryLite registry) {
    }

    public static final class SharkBiteMsg extends GeneratedMessageV3 implements SharkBiteMsgOrBuilder {
        public static final int MM_FIELD_NUMBER = 3;
        public static final int NO_FIELD_NUMBER = 1;
        public static final int SP_FIELD_NUMBER = 4;
        public static final int UID_FIELD_NUMBER = 2;
        private static final SharkBiteMsg DEFAULT_INSTANCE = new SharkBiteMsg();
        private static final Parser<SharkBiteMsg> PARSER = new AbstractParser<SharkBiteMsg>() {
            public SharkBiteMsg parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new SharkBiteMsg(input, extensionRegistry);
            }
        };
        private static final long serialVersionUID = 0;
        private byte memoizedIsInitialized = -1;
        private Matrix mm_;
        private int no_;
        private Internal.IntList sp_;
        private int spMemoizedSerializedSize = -1;
        private int uid_;

        private SharkBiteMsg(GeneratedMessageV3.Builder<?> b) {
            super(b);
        }

        private SharkBiteMsg() {
            this.sp_ = emptyIntList();
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new SharkBiteMsg();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private SharkBiteMsg(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            boolean spMutable = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                this.no_ = input.readUInt32();
                                continue;
                            } else if (tag == 16) {
                                this.uid_ = input.readUInt32();
                                continue;
                            } else if (tag == 26) {
                                Matrix.Builder subBuilder = null;
                                if (this.mm_ != null) {
                                    Matrix.Builder matrix = this.mm_.toBuilder();
                                    subBuilder = matrix;
                                }
                                this.mm_ = input.readMessage(Matrix.parser(), extensionRegistry);
                                if (subBuilder != null) {
                                    subBuilder.mergeFrom(this.mm_);
                                    this.mm_ = subBuilder.buildPartial();
                                }
                                continue;
                            } else if (tag == 32) {
                                if (!spMutable) {
                                    this.sp_ = newIntList();
                                    spMutable = true;
                                }
                                this.sp_.addInt(input.readUInt32());
                                continue;
                            } else if (tag == 34) {
                                // packed encoding of the repeated sp field
                                int limit = input.pushLimit(input.readRawVarint32());
                                if (!spMutable && input.getBytesUntilLimit() > 0) {
                                    this.sp_ = newIntList();
                                    spMutable = true;
                                }
                                while (input.getBytesUntilLimit() > 0) {
                                    this.sp_.addInt(input.readUInt32());
                                }
                                input.popLimit(limit);
                                continue;
                            } else if (parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    if (spMutable) {
                        this.sp_.makeImmutable();
                    }
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            if (spMutable) {
                this.sp_.makeImmutable();
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return SharkBiteModelProto.internal_static_com_pelnoren_party_SharkBiteMsg_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return SharkBiteModelProto.internal_static_com_pelnoren_party_SharkBiteMsg_fieldAccessorTable.ensureFieldAccessorsInitialized(SharkBiteMsg.class, Builder.class);
        }

        public int getNo() {
            return this.no_;
        }

        public int getUid() {
            return this.uid_;
        }

        public boolean hasMm() {
            return this.mm_ != null;
        }

        public Matrix getMm() {
            Matrix matrix = this.mm_;
            return matrix == null ? Matrix.getDefaultInstance() : matrix;
        }

        public MatrixOrBuilder getMmOrBuilder() {
            return getMm();
        }

        public List<Integer> getSpList() {
            return this.sp_;
        }

        public int getSpCount() {
            return this.sp_.size();
        }

        public int getSp(int index) {
            return this.sp_.getInt(index);
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            getSerializedSize();
            int no = this.no_;
            if (no != 0) {
                output.writeUInt32(1, no);
            }
            int uid = this.uid_;
            if (uid != 0) {
                output.writeUInt32(2, uid);
            }
            if (this.mm_ != null) {
                output.writeMessage(3, getMm());
            }
            if (getSpList().size() > 0) {
                output.writeUInt32NoTag(34);
                output.writeUInt32NoTag(this.spMemoizedSerializedSize);
            }
            for (int i = 0; i < this.sp_.size(); i++) {
                output.writeUInt32NoTag(this.sp_.getInt(i));
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            int no = this.no_;
            if (no != 0) {
                size = 0 + CodedOutputStream.computeUInt32Size(1, no);
            }
            int uid = this.uid_;
            if (uid != 0) {
                size += CodedOutputStream.computeUInt32Size(2, uid);
            }
            if (this.mm_ != null) {
                size += CodedOutputStream.computeMessageSize(3, getMm());
            }
            int dataSize = 0;
            for (int i = 0; i < this.sp_.size(); i++) {
                dataSize += CodedOutputStream.computeUInt32SizeNoTag(this.sp_.getInt(i));
            }
            size += dataSize;
            if (!getSpList().isEmpty()) {
                size = size + 1 + CodedOutputStream.computeInt32SizeNoTag(dataSize);
            }
            this.spMemoizedSerializedSize = dataSize;
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof SharkBiteMsg)) {
                return super.equals(obj);
            }
            SharkBiteMsg other = (SharkBiteMsg) obj;
            if (getNo() != other.getNo() || getUid() != other.getUid() || hasMm() != other.hasMm()) {
                return false;
            }
            if (hasMm() && !getMm().equals(other.getMm())) {
                return false;
            }
            if (!getSpList().equals(other.getSpList())) {
                return false;
            }
            return this.unknownFields.equals(other.unknownFields);
        }

        public int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = (((((((779 + getDescriptor().hashCode()) * 37) + 1) * 53) + getNo()) * 37 + 2) * 53) + getUid();
            if (hasMm()) {
                hash = (((hash * 37) + 3) * 53) + getMm().hashCode();
            }
            if (getSpCount() > 0) {
                hash = (((hash * 37) + 4) * 53) + getSpList().hashCode();
            }
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public static SharkBiteMsg parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SharkBiteMsg parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SharkBiteMsg parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SharkBiteMsg parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SharkBiteMsg parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static SharkBiteMsg parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static SharkBiteMsg parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static SharkBiteMsg parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static SharkBiteMsg parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static SharkBiteMsg parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static SharkBiteMsg parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static SharkBiteMsg parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(SharkBiteMsg prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static SharkBiteMsg getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<SharkBiteMsg> parser() {
            return PARSER;
        }

        public Parser<SharkBiteMsg> getParserForType() {
            return PARSER;
        }

        public SharkBiteMsg getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements SharkBiteMsgOrBuilder {
            private int bitField0_;
            private SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> mmBuilder_;
            private Matrix mm_;
            private int no_;
            private Internal.IntList sp_ = SharkBiteMsg.emptyIntList();
            private int uid_;

            public static final Descriptors.Descriptor getDescriptor() {
                return SharkBiteModelProto.internal_static_com_pelnoren_party_SharkBiteMsg_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return SharkBiteModelProto.internal_static_com_pelnoren_party_SharkBiteMsg_fieldAccessorTable.ensureFieldAccessorsInitialized(SharkBiteMsg.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = SharkBiteMsg.alwaysUseFieldBuilders;
            }

            public Builder clear() {
                super.clear();
                this.no_ = 0;
                this.uid_ = 0;
                if (this.mmBuilder_ == null) {
                    this.mm_ = null;
                } else {
                    this.mm_ = null;
                    this.mmBuilder_ = null;
                }
                this.sp_ = SharkBiteMsg.emptyIntList();
                this.bitField0_ &= -2;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return SharkBiteModelProto.internal_static_com_pelnoren_party_SharkBiteMsg_descriptor;
            }

            public SharkBiteMsg getDefaultInstanceForType() {
                return SharkBiteMsg.getDefaultInstance();
            }

            public SharkBiteMsg build() {
                SharkBiteMsg result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public SharkBiteMsg buildPartial() {
                SharkBiteMsg result = new SharkBiteMsg(this);
                result.no_ = this.no_;
                result.uid_ = this.uid_;
                SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> singleFieldBuilderV3 = this.mmBuilder_;
                if (singleFieldBuilderV3 == null) {
                    result.mm_ = this.mm_;
                } else {
                    result.mm_ = singleFieldBuilderV3.build();
                }
                if ((this.bitField0_ & 1) != 0) {
                    this.sp_.makeImmutable();
                    this.bitField0_ &= -2;
                }
                result.sp_ = this.sp_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof SharkBiteMsg) {
                    return mergeFrom((SharkBiteMsg) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(SharkBiteMsg other) {
                if (other == SharkBiteMsg.getDefaultInstance()) {
                    return this;
                }
                if (other.getNo() != 0) {
                    setNo(other.getNo());
                }
                if (other.getUid() != 0) {
                    setUid(other.getUid());
                }
                if (other.hasMm()) {
                    mergeMm(other.getMm());
                }
                if (!other.sp_.isEmpty()) {
                    if (this.sp_.isEmpty()) {
                        this.sp_ = other.sp_;
                        this.bitField0_ &= -2;
                    } else {
                        ensureSpIsMutable();
                        this.sp_.addAll(other.sp_);
                    }
                    onChanged();
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                SharkBiteMsg unfinishedMessage = null;
                SharkBiteMsg parsedMessage;
                try {
                    try {
                        parsedMessage = SharkBiteMsg.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinishedMessage = (SharkBiteMsg) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable th) {
                    if (unfinishedMessage != null) {
                        mergeFrom(unfinishedMessage);
                    }
                    throw th;
                }
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                return this;
            }

            public int getNo() {
                return this.no_;
            }

            public Builder setNo(int value) {
                this.no_ = value;
                onChanged();
                return this;
            }

            public Builder clearNo() {
                this.no_ = 0;
                onChanged();
                return this;
            }

            public int getUid() {
                return this.uid_;
            }

            public Builder setUid(int value) {
                this.uid_ = value;
                onChanged();
                return this;
            }

            public Builder clearUid() {
                this.uid_ = 0;
                onChanged();
                return this;
            }

            public boolean hasMm() {
                return this.mmBuilder_ != null || this.mm_ != null;
            }

            public Matrix getMm() {
                SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> singleFieldBuilderV3 = this.mmBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Matrix matrix = this.mm_;
                    return matrix == null ? Matrix.getDefaultInstance() : matrix;
                }
                return singleFieldBuilderV3.getMessage();
            }

            public Builder setMm(Matrix value) {
                SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> singleFieldBuilderV3 = this.mmBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Objects.requireNonNull(value);
                    this.mm_ = value;
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(value);
                }
                return this;
            }

            public Builder setMm(Matrix.Builder builderForValue) {
                SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> singleFieldBuilderV3 = this.mmBuilder_;
                if (singleFieldBuilderV3 == null) {
                    this.mm_ = builderForValue.build();
                    onChanged();
                } else {
                    singleFieldBuilderV3.setMessage(builderForValue.build());
                }
                return this;
            }

            public Builder mergeMm(Matrix value) {
                SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> singleFieldBuilderV3 = this.mmBuilder_;
                if (singleFieldBuilderV3 == null) {
                    Matrix matrix = this.mm_;
                    if (matrix != null) {
                        this.mm_ = Matrix.newBuilder(matrix).mergeFrom(value).buildPartial();
                    } else {
                        this.mm_ = value;
                    }
                    onChanged();
                } else {
                    singleFieldBuilderV3.mergeFrom(value);
                }
                return this;
            }

            public Builder clearMm() {
                if (this.mmBuilder_ == null) {
                    this.mm_ = null;
                    onChanged();
                } else {
                    this.mm_ = null;
                    this.mmBuilder_ = null;
                }
                return this;
            }

            public Matrix.Builder getMmBuilder() {
                onChanged();
                return (Matrix.Builder) getMmFieldBuilder().getBuilder();
            }

            public MatrixOrBuilder getMmOrBuilder() {
                SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> singleFieldBuilderV3 = this.mmBuilder_;
                if (singleFieldBuilderV3 != null) {
                    return singleFieldBuilderV3.getMessageOrBuilder();
                }
                Matrix matrix = this.mm_;
                return matrix == null ? Matrix.getDefaultInstance() : matrix;
            }

            private SingleFieldBuilderV3<Matrix, Matrix.Builder, MatrixOrBuilder> getMmFieldBuilder() {
                if (this.mmBuilder_ == null) {
                    this.mmBuilder_ = new SingleFieldBuilderV3<>(getMm(), getParentForChildren(), isClean());
                    this.mm_ = null;
                }
                return this.mmBuilder_;
            }

            private void ensureSpIsMutable() {
                if ((this.bitField0_ & 1) == 0) {
                    this.sp_ = SharkBiteMsg.mutableCopy(this.sp_);
                    this.bitField0_ |= 1;
                }
            }

            public List<Integer> getSpList() {
                return (this.bitField0_ & 1) != 0 ? Collections.unmodifiableList(this.sp_) : this.sp_;
            }

            public int getSpCount() {
                return this.sp_.size();
            }

            public int getSp(int index) {
                return this.sp_.getInt(index);
            }

            public Builder setSp(int index, int value) {
                ensureSpIsMutable();
                this.sp_.setInt(index, value);
                onChanged();
                return this;
            }

            public Builder addSp(int value) {
                ensureSpIsMutable();
                this.sp_.addInt(value);
                onChanged();
                return this;
            }

            public Builder addAllSp(Iterable<? extends Integer> values) {
                ensureSpIsMutable();
                AbstractMessageLite.Builder.addAll(values, this.sp_);
                onChanged();
                return this;
            }

            public Builder clearSp() {
                this.sp_ = SharkBiteMsg.emptyIntList();
                this.bitField0_ &= -2;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface SharkBiteMsgOrBuilder extends MessageOrBuilder {
        Matrix getMm();

        MatrixOrBuilder getMmOrBuilder();

        int getNo();

        int getSp(int i);

        int getSpCount();

        List<Integer> getSpList();

        int getUid();

        boolean hasMm();
    }

    public static final class Matrix extends GeneratedMessageV3 implements MatrixOrBuilder {
        public static final int M00_FIELD_NUMBER = 1;
        public static final int M01_FIELD_NUMBER = 2;
        public static final int M02_FIELD_NUMBER = 3;
        public static final int M03_FIELD_NUMBER = 4;
        public static final int M10_FIELD_NUMBER = 5;
        public static final int M11_FIELD_NUMBER = 6;
        public static final int M12_FIELD_NUMBER = 7;
        public static final int M13_FIELD_NUMBER = 8;
        public static final int M20_FIELD_NUMBER = 9;
        public static final int M21_FIELD_NUMBER = 10;
        public static final int M22_FIELD_NUMBER = 11;
        public static final int M23_FIELD_NUMBER = 12;
        public static final int M30_FIELD_NUMBER = 13;
        public static final int M31_FIELD_NUMBER = 14;
        public static final int M32_FIELD_NUMBER = 15;
        public static final int M33_FIELD_NUMBER = 16;
        private static final Matrix DEFAULT_INSTANCE = new Matrix();
        private static final Parser<Matrix> PARSER = new AbstractParser<Matrix>() {
            public Matrix parsePartialFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
                return new Matrix(input, extensionRegistry);
            }
        };
        private static final long serialVersionUID = 0;
        private byte memoizedIsInitialized = -1;
        private float m00_;
        private float m01_;
        private float m02_;
        private float m03_;
        private float m10_;
        private float m11_;
        private float m12_;
        private float m13_;
        private float m20_;
        private float m21_;
        private float m22_;
        private float m23_;
        private float m30_;
        private float m31_;
        private float m32_;
        private float m33_;

        private Matrix(GeneratedMessageV3.Builder<?> b) {
            super(b);
        }

        private Matrix() {
        }

        protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
            return new Matrix();
        }

        public final UnknownFieldSet getUnknownFields() {
            return this.unknownFields;
        }

        private Matrix(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            this();
            Objects.requireNonNull(extensionRegistry);
            UnknownFieldSet.Builder unknownFieldsBuilder = UnknownFieldSet.newBuilder();
            boolean done = false;
            while (!done) {
                try {
                    try {
                        int tag = input.readTag();
                        switch (tag) {
                            case 0:
                                done = true;
                                break;
                            case 13:
                                this.m00_ = input.readFloat();
                                break;
                            case 21:
                                this.m01_ = input.readFloat();
                                break;
                            case 29:
                                this.m02_ = input.readFloat();
                                break;
                            case 37:
                                this.m03_ = input.readFloat();
                                break;
                            case 45:
                                this.m10_ = input.readFloat();
                                break;
                            case 53:
                                this.m11_ = input.readFloat();
                                break;
                            case 61:
                                this.m12_ = input.readFloat();
                                break;
                            case 69:
                                this.m13_ = input.readFloat();
                                break;
                            case 77:
                                this.m20_ = input.readFloat();
                                break;
                            case 85:
                                this.m21_ = input.readFloat();
                                break;
                            case 93:
                                this.m22_ = input.readFloat();
                                break;
                            case 101:
                                this.m23_ = input.readFloat();
                                break;
                            case 109:
                                this.m30_ = input.readFloat();
                                break;
                            case 117:
                                this.m31_ = input.readFloat();
                                break;
                            case 125:
                                this.m32_ = input.readFloat();
                                break;
                            case 133:
                                this.m33_ = input.readFloat();
                                break;
                            default:
                                if (!parseUnknownField(input, unknownFieldsBuilder, extensionRegistry, tag)) {
                                    done = true;
                                }
                                break;
                        }
                    } catch (InvalidProtocolBufferException e) {
                        throw e.setUnfinishedMessage(this);
                    } catch (IOException e) {
                        throw new InvalidProtocolBufferException(e).setUnfinishedMessage(this);
                    }
                } catch (Throwable th) {
                    this.unknownFields = unknownFieldsBuilder.build();
                    makeExtensionsImmutable();
                    throw th;
                }
            }
            this.unknownFields = unknownFieldsBuilder.build();
            makeExtensionsImmutable();
        }

        public static final Descriptors.Descriptor getDescriptor() {
            return SharkBiteModelProto.internal_static_com_pelnoren_party_Matrix_descriptor;
        }

        protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
            return SharkBiteModelProto.internal_static_com_pelnoren_party_Matrix_fieldAccessorTable.ensureFieldAccessorsInitialized(Matrix.class, Builder.class);
        }

        public float getM00() {
            return this.m00_;
        }

        public float getM01() {
            return this.m01_;
        }

        public float getM02() {
            return this.m02_;
        }

        public float getM03() {
            return this.m03_;
        }

        public float getM10() {
            return this.m10_;
        }

        public float getM11() {
            return this.m11_;
        }

        public float getM12() {
            return this.m12_;
        }

        public float getM13() {
            return this.m13_;
        }

        public float getM20() {
            return this.m20_;
        }

        public float getM21() {
            return this.m21_;
        }

        public float getM22() {
            return this.m22_;
        }

        public float getM23() {
            return this.m23_;
        }

        public float getM30() {
            return this.m30_;
        }

        public float getM31() {
            return this.m31_;
        }

        public float getM32() {
            return this.m32_;
        }

        public float getM33() {
            return this.m33_;
        }

        public final boolean isInitialized() {
            byte isInitialized = this.memoizedIsInitialized;
            if (isInitialized == 1) {
                return true;
            }
            if (isInitialized == 0) {
                return false;
            }
            this.memoizedIsInitialized = 1;
            return true;
        }

        public void writeTo(CodedOutputStream output) throws IOException {
            if (Float.floatToRawIntBits(this.m00_) != 0) {
                output.writeFloat(1, this.m00_);
            }
            if (Float.floatToRawIntBits(this.m01_) != 0) {
                output.writeFloat(2, this.m01_);
            }
            if (Float.floatToRawIntBits(this.m02_) != 0) {
                output.writeFloat(3, this.m02_);
            }
            if (Float.floatToRawIntBits(this.m03_) != 0) {
                output.writeFloat(4, this.m03_);
            }
            if (Float.floatToRawIntBits(this.m10_) != 0) {
                output.writeFloat(5, this.m10_);
            }
            if (Float.floatToRawIntBits(this.m11_) != 0) {
                output.writeFloat(6, this.m11_);
            }
            if (Float.floatToRawIntBits(this.m12_) != 0) {
                output.writeFloat(7, this.m12_);
            }
            if (Float.floatToRawIntBits(this.m13_) != 0) {
                output.writeFloat(8, this.m13_);
            }
            if (Float.floatToRawIntBits(this.m20_) != 0) {
                output.writeFloat(9, this.m20_);
            }
            if (Float.floatToRawIntBits(this.m21_) != 0) {
                output.writeFloat(10, this.m21_);
            }
            if (Float.floatToRawIntBits(this.m22_) != 0) {
                output.writeFloat(11, this.m22_);
            }
            if (Float.floatToRawIntBits(this.m23_) != 0) {
                output.writeFloat(12, this.m23_);
            }
            if (Float.floatToRawIntBits(this.m30_) != 0) {
                output.writeFloat(13, this.m30_);
            }
            if (Float.floatToRawIntBits(this.m31_) != 0) {
                output.writeFloat(14, this.m31_);
            }
            if (Float.floatToRawIntBits(this.m32_) != 0) {
                output.writeFloat(15, this.m32_);
            }
            if (Float.floatToRawIntBits(this.m33_) != 0) {
                output.writeFloat(16, this.m33_);
            }
            this.unknownFields.writeTo(output);
        }

        public int getSerializedSize() {
            int size = this.memoizedSize;
            if (size != -1) {
                return size;
            }
            size = 0;
            if (Float.floatToRawIntBits(this.m00_) != 0) {
                size = 0 + CodedOutputStream.computeFloatSize(1, this.m00_);
            }
            if (Float.floatToRawIntBits(this.m01_) != 0) {
                size += CodedOutputStream.computeFloatSize(2, this.m01_);
            }
            if (Float.floatToRawIntBits(this.m02_) != 0) {
                size += CodedOutputStream.computeFloatSize(3, this.m02_);
            }
            if (Float.floatToRawIntBits(this.m03_) != 0) {
                size += CodedOutputStream.computeFloatSize(4, this.m03_);
            }
            if (Float.floatToRawIntBits(this.m10_) != 0) {
                size += CodedOutputStream.computeFloatSize(5, this.m10_);
            }
            if (Float.floatToRawIntBits(this.m11_) != 0) {
                size += CodedOutputStream.computeFloatSize(6, this.m11_);
            }
            if (Float.floatToRawIntBits(this.m12_) != 0) {
                size += CodedOutputStream.computeFloatSize(7, this.m12_);
            }
            if (Float.floatToRawIntBits(this.m13_) != 0) {
                size += CodedOutputStream.computeFloatSize(8, this.m13_);
            }
            if (Float.floatToRawIntBits(this.m20_) != 0) {
                size += CodedOutputStream.computeFloatSize(9, this.m20_);
            }
            if (Float.floatToRawIntBits(this.m21_) != 0) {
                size += CodedOutputStream.computeFloatSize(10, this.m21_);
            }
            if (Float.floatToRawIntBits(this.m22_) != 0) {
                size += CodedOutputStream.computeFloatSize(11, this.m22_);
            }
            if (Float.floatToRawIntBits(this.m23_) != 0) {
                size += CodedOutputStream.computeFloatSize(12, this.m23_);
            }
            if (Float.floatToRawIntBits(this.m30_) != 0) {
                size += CodedOutputStream.computeFloatSize(13, this.m30_);
            }
            if (Float.floatToRawIntBits(this.m31_) != 0) {
                size += CodedOutputStream.computeFloatSize(14, this.m31_);
            }
            if (Float.floatToRawIntBits(this.m32_) != 0) {
                size += CodedOutputStream.computeFloatSize(15, this.m32_);
            }
            if (Float.floatToRawIntBits(this.m33_) != 0) {
                size += CodedOutputStream.computeFloatSize(16, this.m33_);
            }
            size += this.unknownFields.getSerializedSize();
            this.memoizedSize = size;
            return size;
        }

        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (!(obj instanceof Matrix)) {
                return super.equals(obj);
            }
            Matrix other = (Matrix) obj;
            if (Float.floatToIntBits(getM00()) != Float.floatToIntBits(other.getM00()) || Float.floatToIntBits(getM01()) != Float.floatToIntBits(other.getM01()) || Float.floatToIntBits(getM02()) != Float.floatToIntBits(other.getM02()) || Float.floatToIntBits(getM03()) != Float.floatToIntBits(other.getM03()) || Float.floatToIntBits(getM10()) != Float.floatToIntBits(other.getM10()) || Float.floatToIntBits(getM11()) != Float.floatToIntBits(other.getM11()) || Float.floatToIntBits(getM12()) != Float.floatToIntBits(other.getM12()) || Float.floatToIntBits(getM13()) != Float.floatToIntBits(other.getM13()) || Float.floatToIntBits(getM20()) != Float.floatToIntBits(other.getM20()) || Float.floatToIntBits(getM21()) != Float.floatToIntBits(other.getM21()) || Float.floatToIntBits(getM22()) != Float.floatToIntBits(other.getM22()) || Float.floatToIntBits(getM23()) != Float.floatToIntBits(other.getM23()) || Float.floatToIntBits(getM30()) != Float.floatToIntBits(other.getM30()) || Float.floatToIntBits(getM31()) != Float.floatToIntBits(other.getM31()) || Float.floatToIntBits(getM32()) != Float.floatToIntBits(other.getM32()) || Float.floatToIntBits(getM33()) != Float.floatToIntBits(other.getM33())) {
                return false;
            }
            return this.unknownFields.equals(other.unknownFields);
        }

        public int hashCode() {
            int hash = this.memoizedHashCode;
            if (hash != 0) {
                return hash;
            }
            hash = 779 + getDescriptor().hashCode();
            hash = (((hash * 37) + 1) * 53) + Float.floatToIntBits(getM00());
            hash = (((hash * 37) + 2) * 53) + Float.floatToIntBits(getM01());
            hash = (((hash * 37) + 3) * 53) + Float.floatToIntBits(getM02());
            hash = (((hash * 37) + 4) * 53) + Float.floatToIntBits(getM03());
            hash = (((hash * 37) + 5) * 53) + Float.floatToIntBits(getM10());
            hash = (((hash * 37) + 6) * 53) + Float.floatToIntBits(getM11());
            hash = (((hash * 37) + 7) * 53) + Float.floatToIntBits(getM12());
            hash = (((hash * 37) + 8) * 53) + Float.floatToIntBits(getM13());
            hash = (((hash * 37) + 9) * 53) + Float.floatToIntBits(getM20());
            hash = (((hash * 37) + 10) * 53) + Float.floatToIntBits(getM21());
            hash = (((hash * 37) + 11) * 53) + Float.floatToIntBits(getM22());
            hash = (((hash * 37) + 12) * 53) + Float.floatToIntBits(getM23());
            hash = (((hash * 37) + 13) * 53) + Float.floatToIntBits(getM30());
            hash = (((hash * 37) + 14) * 53) + Float.floatToIntBits(getM31());
            hash = (((hash * 37) + 15) * 53) + Float.floatToIntBits(getM32());
            hash = (((hash * 37) + 16) * 53) + Float.floatToIntBits(getM33());
            hash = (hash * 29) + this.unknownFields.hashCode();
            this.memoizedHashCode = hash;
            return hash;
        }

        public static Matrix parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Matrix parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Matrix parseFrom(ByteString data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Matrix parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Matrix parseFrom(byte[] data) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data);
        }

        public static Matrix parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
            return PARSER.parseFrom(data, extensionRegistry);
        }

        public static Matrix parseFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Matrix parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public static Matrix parseDelimitedFrom(InputStream input) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
        }

        public static Matrix parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
        }

        public static Matrix parseFrom(CodedInputStream input) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input);
        }

        public static Matrix parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
            return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
        }

        public Builder newBuilderForType() {
            return newBuilder();
        }

        public static Builder newBuilder() {
            return DEFAULT_INSTANCE.toBuilder();
        }

        public static Builder newBuilder(Matrix prototype) {
            return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
        }

        public Builder toBuilder() {
            return this == DEFAULT_INSTANCE ? new Builder() : new Builder().mergeFrom(this);
        }

        protected Builder newBuilderForType(GeneratedMessageV3.BuilderParent parent) {
            return new Builder(parent);
        }

        public static Matrix getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        public static Parser<Matrix> parser() {
            return PARSER;
        }

        public Parser<Matrix> getParserForType() {
            return PARSER;
        }

        public Matrix getDefaultInstanceForType() {
            return DEFAULT_INSTANCE;
        }

        public static final class Builder extends GeneratedMessageV3.Builder<Builder> implements MatrixOrBuilder {
            private float m00_;
            private float m01_;
            private float m02_;
            private float m03_;
            private float m10_;
            private float m11_;
            private float m12_;
            private float m13_;
            private float m20_;
            private float m21_;
            private float m22_;
            private float m23_;
            private float m30_;
            private float m31_;
            private float m32_;
            private float m33_;

            public static final Descriptors.Descriptor getDescriptor() {
                return SharkBiteModelProto.internal_static_com_pelnoren_party_Matrix_descriptor;
            }

            protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
                return SharkBiteModelProto.internal_static_com_pelnoren_party_Matrix_fieldAccessorTable.ensureFieldAccessorsInitialized(Matrix.class, Builder.class);
            }

            private Builder() {
                maybeForceBuilderInitialization();
            }

            private Builder(GeneratedMessageV3.BuilderParent parent) {
                super(parent);
                maybeForceBuilderInitialization();
            }

            private void maybeForceBuilderInitialization() {
                boolean unused = Matrix.alwaysUseFieldBuilders;
            }

            public Builder clear() {
                super.clear();
                this.m00_ = 0.0f;
                this.m01_ = 0.0f;
                this.m02_ = 0.0f;
                this.m03_ = 0.0f;
                this.m10_ = 0.0f;
                this.m11_ = 0.0f;
                this.m12_ = 0.0f;
                this.m13_ = 0.0f;
                this.m20_ = 0.0f;
                this.m21_ = 0.0f;
                this.m22_ = 0.0f;
                this.m23_ = 0.0f;
                this.m30_ = 0.0f;
                this.m31_ = 0.0f;
                this.m32_ = 0.0f;
                this.m33_ = 0.0f;
                return this;
            }

            public Descriptors.Descriptor getDescriptorForType() {
                return SharkBiteModelProto.internal_static_com_pelnoren_party_Matrix_descriptor;
            }

            public Matrix getDefaultInstanceForType() {
                return Matrix.getDefaultInstance();
            }

            public Matrix build() {
                Matrix result = buildPartial();
                if (result.isInitialized()) {
                    return result;
                }
                throw newUninitializedMessageException(result);
            }

            public Matrix buildPartial() {
                Matrix result = new Matrix(this);
                result.m00_ = this.m00_;
                result.m01_ = this.m01_;
                result.m02_ = this.m02_;
                result.m03_ = this.m03_;
                result.m10_ = this.m10_;
                result.m11_ = this.m11_;
                result.m12_ = this.m12_;
                result.m13_ = this.m13_;
                result.m20_ = this.m20_;
                result.m21_ = this.m21_;
                result.m22_ = this.m22_;
                result.m23_ = this.m23_;
                result.m30_ = this.m30_;
                result.m31_ = this.m31_;
                result.m32_ = this.m32_;
                result.m33_ = this.m33_;
                onBuilt();
                return result;
            }

            public Builder clone() {
                return super.clone();
            }

            public Builder setField(Descriptors.FieldDescriptor field, Object value) {
                return super.setField(field, value);
            }

            public Builder clearField(Descriptors.FieldDescriptor field) {
                return super.clearField(field);
            }

            public Builder clearOneof(Descriptors.OneofDescriptor oneof) {
                return super.clearOneof(oneof);
            }

            public Builder setRepeatedField(Descriptors.FieldDescriptor field, int index, Object value) {
                return super.setRepeatedField(field, index, value);
            }

            public Builder addRepeatedField(Descriptors.FieldDescriptor field, Object value) {
                return super.addRepeatedField(field, value);
            }

            public Builder mergeFrom(Message other) {
                if (other instanceof Matrix) {
                    return mergeFrom((Matrix) other);
                }
                super.mergeFrom(other);
                return this;
            }

            public Builder mergeFrom(Matrix other) {
                if (other == Matrix.getDefaultInstance()) {
                    return this;
                }
                if (other.getM00() != 0.0f) {
                    setM00(other.getM00());
                }
                if (other.getM01() != 0.0f) {
                    setM01(other.getM01());
                }
                if (other.getM02() != 0.0f) {
                    setM02(other.getM02());
                }
                if (other.getM03() != 0.0f) {
                    setM03(other.getM03());
                }
                if (other.getM10() != 0.0f) {
                    setM10(other.getM10());
                }
                if (other.getM11() != 0.0f) {
                    setM11(other.getM11());
                }
                if (other.getM12() != 0.0f) {
                    setM12(other.getM12());
                }
                if (other.getM13() != 0.0f) {
                    setM13(other.getM13());
                }
                if (other.getM20() != 0.0f) {
                    setM20(other.getM20());
                }
                if (other.getM21() != 0.0f) {
                    setM21(other.getM21());
                }
                if (other.getM22() != 0.0f) {
                    setM22(other.getM22());
                }
                if (other.getM23() != 0.0f) {
                    setM23(other.getM23());
                }
                if (other.getM30() != 0.0f) {
                    setM30(other.getM30());
                }
                if (other.getM31() != 0.0f) {
                    setM31(other.getM31());
                }
                if (other.getM32() != 0.0f) {
                    setM32(other.getM32());
                }
                if (other.getM33() != 0.0f) {
                    setM33(other.getM33());
                }
                mergeUnknownFields(other.unknownFields);
                onChanged();
                return this;
            }

            public final boolean isInitialized() {
                return true;
            }

            public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
                Matrix unfinishedMessage = null;
                Matrix parsedMessage;
                try {
                    try {
                        parsedMessage = Matrix.PARSER.parsePartialFrom(input, extensionRegistry);
                    } catch (InvalidProtocolBufferException e) {
                        unfinishedMessage = (Matrix) e.getUnfinishedMessage();
                        throw e.unwrapIOException();
                    }
                } catch (Throwable th) {
                    if (unfinishedMessage != null) {
                        mergeFrom(unfinishedMessage);
                    }
                    throw th;
                }
                if (parsedMessage != null) {
                    mergeFrom(parsedMessage);
                }
                return this;
            }

            public float getM00() {
                return this.m00_;
            }

            public Builder setM00(float value) {
                this.m00_ = value;
                onChanged();
                return this;
            }

            public Builder clearM00() {
                this.m00_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM01() {
                return this.m01_;
            }

            public Builder setM01(float value) {
                this.m01_ = value;
                onChanged();
                return this;
            }

            public Builder clearM01() {
                this.m01_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM02() {
                return this.m02_;
            }

            public Builder setM02(float value) {
                this.m02_ = value;
                onChanged();
                return this;
            }

            public Builder clearM02() {
                this.m02_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM03() {
                return this.m03_;
            }

            public Builder setM03(float value) {
                this.m03_ = value;
                onChanged();
                return this;
            }

            public Builder clearM03() {
                this.m03_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM10() {
                return this.m10_;
            }

            public Builder setM10(float value) {
                this.m10_ = value;
                onChanged();
                return this;
            }

            public Builder clearM10() {
                this.m10_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM11() {
                return this.m11_;
            }

            public Builder setM11(float value) {
                this.m11_ = value;
                onChanged();
                return this;
            }

            public Builder clearM11() {
                this.m11_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM12() {
                return this.m12_;
            }

            public Builder setM12(float value) {
                this.m12_ = value;
                onChanged();
                return this;
            }

            public Builder clearM12() {
                this.m12_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM13() {
                return this.m13_;
            }

            public Builder setM13(float value) {
                this.m13_ = value;
                onChanged();
                return this;
            }

            public Builder clearM13() {
                this.m13_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM20() {
                return this.m20_;
            }

            public Builder setM20(float value) {
                this.m20_ = value;
                onChanged();
                return this;
            }

            public Builder clearM20() {
                this.m20_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM21() {
                return this.m21_;
            }

            public Builder setM21(float value) {
                this.m21_ = value;
                onChanged();
                return this;
            }

            public Builder clearM21() {
                this.m21_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM22() {
                return this.m22_;
            }

            public Builder setM22(float value) {
                this.m22_ = value;
                onChanged();
                return this;
            }

            public Builder clearM22() {
                this.m22_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM23() {
                return this.m23_;
            }

            public Builder setM23(float value) {
                this.m23_ = value;
                onChanged();
                return this;
            }

            public Builder clearM23() {
                this.m23_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM30() {
                return this.m30_;
            }

            public Builder setM30(float value) {
                this.m30_ = value;
                onChanged();
                return this;
            }

            public Builder clearM30() {
                this.m30_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM31() {
                return this.m31_;
            }

            public Builder setM31(float value) {
                this.m31_ = value;
                onChanged();
                return this;
            }

            public Builder clearM31() {
                this.m31_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM32() {
                return this.m32_;
            }

            public Builder setM32(float value) {
                this.m32_ = value;
                onChanged();
                return this;
            }

            public Builder clearM32() {
                this.m32_ = 0.0f;
                onChanged();
                return this;
            }

            public float getM33() {
                return this.m33_;
            }

            public Builder setM33(float value) {
                this.m33_ = value;
                onChanged();
                return this;
            }

            public Builder clearM33() {
                this.m33_ = 0.0f;
                onChanged();
                return this;
            }

            public final Builder setUnknownFields(UnknownFieldSet unknownFields) {
                return super.setUnknownFields(unknownFields);
            }

            public final Builder mergeUnknownFields(UnknownFieldSet unknownFields) {
                return super.mergeUnknownFields(unknownFields);
            }
        }
    }

    public interface MatrixOrBuilder extends MessageOrBuilder {
        float getM00();

        float getM01();

        float getM02();

        float getM03();

        float getM10();

        float getM11();

        float getM12();

        float getM13();

        float getM20();

        float getM21();

        float getM22();

        float getM23();

        float getM30();

        float getM31();

        float getM32();

        float getM33();
    }
}
